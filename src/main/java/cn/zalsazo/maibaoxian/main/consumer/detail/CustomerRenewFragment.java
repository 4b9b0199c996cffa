package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.Policy.CustomerRenewInfo;
import cn.zalsazo.maibaoxian.main.consumer.payment.ScrollAbleFragment;
import cn.zalsazo.maibaoxian.main.consumer.payment.UpdatePolicyDataEvent;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Renewal tab of the customer detail: the renewals cached under "customer_renews"+aid+uid (filled
 * from Remind/policy by CustomerManager.updateCustomerRenew), reloaded when new ones arrive.
 * Arguments "aid", "uid", "customer".
 */
public class CustomerRenewFragment extends ScrollAbleFragment {

    private String mAid;
    private String mUid;
    private ListView mListView;
    private CustomerRenewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.customer_renew, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInitViews() {
        mAid = getArguments().getString("aid");
        mUid = getArguments().getString("uid");
        ConsumerBean customer = (ConsumerBean) getArguments().getSerializable("customer");

        mListView = (ListView) findViewById(R.id.customer_renew_list);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mAdapter = new CustomerRenewAdapter(getActivity(), customer);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
        String result = LruCacheHelper.getInstance().get("customer_renews" + mAid + mUid);
        if (!TextUtils.isEmpty(result)) {
            CustomerRenewInfo info = new Gson().fromJson(result, CustomerRenewInfo.class);
            mAdapter.setData(info.renews);
        } else {
            mAdapter.setData(null);
        }
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }

    @Override
    public void onClick(View v) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRenewData(UpdatePolicyDataEvent event) {
        if (event.getType() == UpdatePolicyDataEvent.kUpdateRenewMsg && mAdapter != null) {
            onInitData();
        }
    }
}
