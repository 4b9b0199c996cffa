/*
 * Runs a policy review over all customers when the user pulls the list down, and shows the results
 * through ReviewAllAdapter. A refresh first asks CustomerManager to update the customer list and
 * waits for its EventBus event. It then hashes each customer's Uid and policy version with
 * ReviewCache and skips the run when the hash equals the one saved last time. Otherwise customers
 * are reviewed one at a time: a background thread loads or fetches the policy and
 * ReviewBeanFactory turns it into beans. Each step posts back to the main thread through mHandler,
 * where mCustomerIndex advances and mLocalVersions and the adapter change. The finished results
 * and hash are cached for the next start.
 */
package cn.zalsazo.maibaoxian.main.review;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.ReviewBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.Utils;

import com.markmao.pulltorefresh.widget.XListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewAllFragment extends BaseFragment implements XListView.IXListViewListener, CustomerManager.ICustomerPolicyCallback{

    private Handler mHandler;

    private ReviewAllAdapter mAdapter;
    private XListView mListView;
    private List<ConsumerBean> mCustomers;
    /**
     * Index into mCustomers of the customer under review. It advances only after the factory's
     * onFinish, so customers are handled strictly in order.
     */
    private int mCustomerIndex;
    /**
     * Maps Uid to the version of each policy actually reviewed in the current run. A TreeMap keeps
     * the keys sorted, so the hash does not depend on customer order.
     */
    private Map<String, Integer> mLocalVersions;
    /**
     * Hash of the last saved review, restored from cache. It is compared with the current
     * customers' hash to decide whether a new run is needed.
     */
    private String mAbstractString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_review_all, null);
        mHandler = new Handler();

        return mView;
    }

    @Override
    public void onInitViews() {
        setTitle("保单检视");

        mListView = (XListView) findViewById(R.id.review_all_list);
        mListView.setPullRefreshEnable(true);
        mListView.setFooterViewHidden(true);

        mAdapter = new ReviewAllAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.getHeader().setTitleForState("下拉进行检视", 0);
        mListView.getHeader().setTitleForState("松开进行检视", 1);

        mBackImgBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onInitData() {
        // Restores the previous result, so the list and the comparison hash survive a restart.
        // With no cache both stay unset, and the first refresh always runs a full review.
        ReviewCacheData cacheData = ReviewCache.readFromCache();
        if (cacheData != null) {
            mAdapter.setAbstractString(cacheData.abstractString);
            mAdapter.setData(cacheData.reviewBeans);
            mAbstractString = cacheData.abstractString;
        }
    }

    @Override
    public void onInitListeners() {
        mListView.setXListViewListener(this);
    }

    @Override
    public void onDestroyView() {
        // A review may still be waiting for the customer update event when the view goes away.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        startReview();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onGetCustomerPolicy(int status, final ConsumerInsuranceBean customerPolicy) {
        if (status == 1) {
            // mCustomerIndex still points at the customer whose policy was requested, because the
            // index only advances after that customer's beans are done.
            final ConsumerBean customer = mCustomers.get(mCustomerIndex);
            // reviewPolicy runs the factory, which sleeps between beans, so it is kept off the
            // calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reviewPolicy(customer, customerPolicy);
                }
            }).start();
        } else {
            String message = "网络错误，请稍后重试";
            // Status 1 is success; above 1 shows the server code, and anything else shows the
            // network message. The run stops without saving.
            if (status > 1) {
                message = "获取客户保单失败\n错误码：" + status;
            }
            stopReview(false);
            t(message);
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent event) {
        // Only kCustomerUpdate events are handled. Unregistering here lets the next startReview register
        // again, since EventBus rejects a second registration of the same subscriber.
        if (event.getType() == CustomerEvent.kCustomerUpdate) {
            EventBus.getDefault().unregister(this);
            if (event.getStatus() == 1) {
                mCustomers = CustomerManager.getInstance().getAllCustomers();
                prepareToReview();
            } else {
                stopReview(false);
                String message = "网络错误，请稍后重试";
                if (event.getStatus() > 1) {
                    message = "获取客户列表失败\n错误码：" + event.getStatus();
                }
                t(message);
            }
        }
    }

    private void startReview() {
        // The list stays disabled until stopReview, so a second pull cannot start an overlapping
        // run.
        mListView.setDisabled(true);
        CustomerManager manager = CustomerManager.getInstance();
        mCustomers = manager.getAllCustomers();
        mListView.getHeader().setTitleForState("正在准备数据...", 2);

        // Registered just before the update request so the resulting event is not missed;
        // onCustomerEvent unregisters.
        EventBus.getDefault().register(this);
        manager.updateCustomers();
    }

    private void stopReview(boolean success) {
        mAdapter.setReviewing(false);
        mAdapter.notifyDataSetChanged();
        if (success) {
            // The hash is rebuilt from the versions actually reviewed, so it matches what
            // prepareToReview computes next time if nothing changes. When no versions were
            // recorded, the previous hash is kept.
            if (mLocalVersions != null && !mLocalVersions.isEmpty()) {
                mAbstractString = ReviewCache.abstractString(mLocalVersions);
            }
            ReviewCacheData cacheData = new ReviewCacheData(mAbstractString, mAdapter.getData());
            ReviewCache.saveCache(cacheData);
        }
        mListView.stopRefresh();
        mListView.setDisabled(false);
    }

    private void startReviewCustomers() {
        mCustomerIndex = 0;
        // A fresh map per run keeps versions from an earlier run out of this run's hash.
        mLocalVersions = new TreeMap<>();
        mAdapter.setReviewing(true);
        mAdapter.clear();
        reviewCustomers();
    }

    private void prepareToReview() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same sorted Uid-to-version shape as mLocalVersions, so the two hashes are
                // comparable. A version that fails to parse counts as 1, as in reviewPolicy.
                Map<String, Integer> map = new TreeMap<>();
                for (ConsumerBean consumer : mCustomers) {
                    int version = 1;
                    try {
                        version = Integer.parseInt(consumer.P_version);
                    } catch (Exception ignored) {}
                    map.put(consumer.Uid, version);
                }
                String abstractString = ReviewCache.abstractString(map);
                final boolean result = abstractString.equals(mAbstractString);
                // Posted back because onPrepareResult changes the adapter and the list.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepareResult(result);
                    }
                });
            }
        });
        thread.start();
    }

    private void onPrepareResult(boolean updateToDate) {
        // A full run happens when versions changed or no earlier hash exists, for example on first
        // use. Otherwise the cached result is kept and saved again.
        if (!updateToDate || Utils.isEmpty(mAbstractString)) {
            startReviewCustomers();
        } else {
            stopReview(true);
            t("已是最新结果");
        }
    }

    private void reviewCustomers() {
        // Reached once the last customer's onFinish raises the index to the list size; an empty
        // customer list stops at once.
        if (mCustomerIndex == mCustomers.size()) {
            stopReview(true);
        } else {
            final ConsumerBean customer = mCustomers.get(mCustomerIndex);
            String name = customer.CName;
            // Only the first three characters of the name go into the header; a five-character
            // name shows its first three.
            if (name.length() > 3) {
                name = name.substring(0, 3);
            }
            String title = String.format("正在检视客户%s...", name);
            mListView.getHeader().setTitleForState(title, 2);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CustomerManager manager = CustomerManager.getInstance();
                    ConsumerInsuranceBean customerPolicy = manager.getCustomerPolicy(customer);
                    // A missing local policy is always fetched, whatever the server version.
                    int localVersion = 1;
                    if (customerPolicy != null) {
                        localVersion = Utils.parseInteger(customerPolicy.insuranceBean.P_version, 1);
                    }
                    int serverVersion = Utils.parseInteger(customer.P_version, 1);
                    // The local copy is used only when it exists and its version equals the
                    // server's. A version that fails to parse counts as 1 on both sides, through
                    // parseInteger's default.
                    if (customerPolicy != null && serverVersion == localVersion) {
                        reviewPolicy(customer, customerPolicy);
                    } else {
                        // Local policy is outdated, fetch it from the server first
                        manager.updateCustomerPolicy(customer, ReviewAllFragment.this);
                    }
                }
            });
            thread.start();
        }
    }

    private void reviewPolicy(final ConsumerBean customer, final ConsumerInsuranceBean customerPolicy) {
        // mLocalVersions is changed only on the main thread, while this method itself runs on a
        // background thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int version = 1;
                try {
                    version = Integer.parseInt(customerPolicy.insuranceBean.P_version);
                } catch (Exception ignored) {}
                mLocalVersions.put(customer.Uid, version);
            }
        });

        // Runs synchronously on the current background thread; each bean and the final finish are
        // handed to the main thread.
        ReviewBeanFactory.makeReviewBeans(customer, customerPolicy, new ReviewBeanFactory.IReviewBeanFactoryCallback() {
            @Override
            public void onMakeBean(final ReviewBean bean) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addReviewBean(bean);
                    }
                });
            }

            @Override
            public void onFinish() {
                // The beans were posted earlier, so they are added before the index moves; the
                // next customer starts 100 ms after the finish.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCustomerIndex++;
                        reviewCustomers();
                    }
                }, 100);
            }
        });
    }
}
