/*
 * Shows the customer-list tab. loadData takes all customers from CustomerManager, groups them in a
 * HashList, sorts the group keys and each group's members with a Chinese-aware comparator, and
 * feeds the result to the slide-list adapter and the letter index bar. Fetches from the server
 * start on pull-to-refresh, or on the "action.refreshConsumerList" broadcast and at data init when
 * the last update is more than two hours old. CustomerManager reports back through CustomerEvent
 * on the EventBus, and an event with status 1 rebuilds the list from the manager's data. The
 * broadcast receiver is registered in onCreateView and the bus in onActivityCreated, and onDestroy
 * releases both. Row taps and search hits open the customer detail screen.
 */
package cn.zalsazo.maibaoxian.main.consumer.consumerlist;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.appcommon.BrokerFragmentActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.add.AddConsumerActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.ConsumerDetailActivity;
import cn.zalsazo.maibaoxian.utils.sort.AssortPinyinList;
import cn.zalsazo.maibaoxian.utils.sort.HashList;
import cn.zalsazo.maibaoxian.utils.sort.pingyin.LanguageComparator_CN;
import cn.zalsazo.maibaoxian.view.AssortView;
import cn.zalsazo.maibaoxian.view.VerticalSwipeRefreshLayout;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;

import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumerFragment extends BaseFragment implements ConsumerSlideListAdapter.OnConsumerOperateCallback {

    /**
     * Request code used when the empty-view button starts AddConsumerActivity for a result.
     */
    public static final int TYPE_ADD_CONSUMER = 1000;

    /**
     * Customers from the last loadData. Its size decides whether the index bar and the search box
     * are shown.
     */
    private List<ConsumerBean> mConsumserList;
    private AssortView mAssortView;
    private LinearLayout mSearchLayout;
    private SlideListView mSlideListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    private ConsumerSlideListAdapter mConsumerListAdapter;
    private ConsumerSearchView mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_slide_consumer_list,null);

        // getColor(int, Theme) exists only from API 23, so older devices use the single-argument
        // form; onHiddenChanged repeats the same branch.
        int changeColor = 0;
        if (Build.VERSION.SDK_INT >= 23){
            changeColor = getResources().getColor(R.color.theme_color,null);
        }else{
            changeColor = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(changeColor);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshConsumerList");
        // Registered on the host activity; onDestroy must unregister it from that same activity,
        // or the receiver leaks.
        getActivity().registerReceiver(mRefreshBroadcastReceiver,intentFilter);

        return mView;
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through maybeUpdateCustomers, so the broadcast starts a fetch only when the
            // data is over two hours old.
            if (intent.getAction().equals("action.refreshConsumerList")){
                maybeUpdateCustomers();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onInitViews() {
        disableBack();
        setTitle("客户管理");
        setRightText("添加客户", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddConsumerActivity.class);
                startActivity(intent);
            }
        });

        mRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSlideListView = (SlideListView) findViewById(R.id.consumer_list);
        mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
        mAssortView = (AssortView) findViewById(R.id.consumer_assort_view);

        mSlideListView.setEmptyView(findViewById(R.id.consumer_empty_view));
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRefreshLayout.setNestedScrollingEnabled(false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onInitListeners() {
        mSearchLayout.setOnClickListener(this);
        findViewById(R.id.tv_add_consumer).setOnClickListener(this);

        mSearchView = new ConsumerSearchView(getActivity());
        mSearchView.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object bean) {
                ConsumerBean consumer = (ConsumerBean) bean;
                Intent intent = new Intent(getActivity(), ConsumerDetailActivity.class);
                intent.putExtra("customer",consumer);
                startActivity(intent);
            }
        });

        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                // The adapter turns the touched letter into a list position and the list jumps
                // there.
                int index = mConsumerListAdapter.indexOf(s);
                mSlideListView.setSelection(index);
            }

            @Override
            public void onTouchAssortUP() {

            }

        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always fetches and skips the 2-hour staleness check. The spinner
                // is stopped in onCustomerEvent when a kCustomerUpdate event arrives.
                CustomerManager.getInstance().updateCustomers();
            }
        });

    }

    @Override
    public void onInitData() {


        // The cached customers are shown first; the staleness check below may then start a fetch
        // whose result arrives through onCustomerEvent.
        loadData();

        // Both times are in seconds. If the last update was 7,300 s ago, that exceeds 7,200 (two
        // hours) and a fetch starts; at 7,000 s nothing happens.
        long currentTime = new Date().getTime() / 1000;
        long updateTime = CustomerManager.getInstance().getUpdateTime();

        if (currentTime - updateTime > 2 * 60 * 60) {
            CustomerManager.getInstance().updateCustomers();
        }

    }

    /**
     * Each call makes a new adapter and sets it on the list, so every rebuild replaces the whole
     * list content and the index-bar letters.
     */
    private void loadData() {
        mConsumserList = CustomerManager.getInstance().getAllCustomers();
        mConsumerListAdapter = new ConsumerSlideListAdapter(getActivity());
        mConsumerListAdapter.setOnConsumerOperateCallback(this);
        mSlideListView.setAdapter(mConsumerListAdapter);
        HashList<String, ConsumerBean> hashList = makeHashList(mConsumserList);
        mAssortView.setKeys(hashList.getAllKeys());
        mConsumerListAdapter.setData(hashList);

        setSearchData(mConsumserList);
    }

    /**
     * Adds each bean to the HashList from AssortPinyinList, which decides each bean's group key.
     * It then orders the keys and sorts each group's beans with LanguageComparator_CN.
     */
    public HashList<String, ConsumerBean> makeHashList(List<ConsumerBean> consumerList) {
        AssortPinyinList<ConsumerBean> assortPinyinList = new AssortPinyinList<ConsumerBean>();
        HashList<String, ConsumerBean> hashList = assortPinyinList.getHashList();

        for (ConsumerBean consumerBean : consumerList) {
            hashList.add(consumerBean);
        }

        // Raw comparator: used for both the string keys and the bean values
        Comparator comparator = new LanguageComparator_CN<>();
        hashList.sortKeyComparator(comparator);

        int hashListSize = hashList.size();
        List<String> list = new ArrayList<String>();
        for (int index = 0; index < hashListSize; index++) {
            // Sorts each group by the same comparator used for the keys, so members show in the
            // same order the keys follow.
            Collections.sort(hashList.getValueListIndex(index), comparator);
            ConsumerBean consumerBean = hashList.getValueIndex(index, 0);
            String order = AssortPinyinList.getFirstChar(consumerBean.toString());
            list.add(order);
        }
        return hashList;
    }

    private void setSearchData(List<ConsumerBean> consumerList) {
        // The index bar appears from 10 customers, the search box only above 10. With exactly 10
        // the bar shows and search stays hidden, and with 11 both show.
        if (consumerList.size() >= 10) {
            mAssortView.setVisibility(View.VISIBLE);
        } else {
            mAssortView.setVisibility(View.GONE);
        }
        if (consumerList.size() > 10) {
            mSearchLayout.setVisibility(View.VISIBLE);
        } else {
            mSearchLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the theme tint whenever this tab becomes visible again, since onCreateView
        // does not run again on a show.
        if (!hidden) {
            int changeColor = 0;
            if (Build.VERSION.SDK_INT >= 23){
                changeColor = getResources().getColor(R.color.theme_color,null);
            }else{
                changeColor = getResources().getColor(R.color.theme_color);
            }
            setStatusBarTintColor(changeColor);
        }
    }

    private void maybeUpdateCustomers() {
        long currentTime = new Date().getTime() / 1000;
        long updateTime = CustomerManager.getInstance().getUpdateTime();

        if (currentTime - updateTime > 2 * 60 * 60) {
            CustomerManager.getInstance().updateCustomers();
        }
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()) {
        case R.id.layout_search:
            mSearchView.show(mSearchLayout);
            break;
            case R.id.tv_add_consumer:
                BrokerFragmentActivity ac = (BrokerFragmentActivity) getActivity();
                Intent intent = new Intent(getActivity(),AddConsumerActivity.class);
                // Started for a result with TYPE_ADD_CONSUMER, while the title's right-text button
                // starts the same screen with plain startActivity.
                startActivityForResult(intent,TYPE_ADD_CONSUMER);
                break;
        }
    }



    /**
     * item操作回调部分
     */
    @Override
    public void onDetail(ConsumerBean consumer) {
        Intent intent = new Intent(getActivity(), ConsumerDetailActivity.class);
        intent.putExtra("customer",consumer);
        startActivity(intent);
    }

    /**
     * Colours and resizes the characters from startIndex up to, but not including, endIndex; the
     * size is in dp because the span's dip flag is true. For example ("张三", c, 16, 0, 1) styles
     * only "张". EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
     */
    public SpannableString convertString(String name,int nameColor,int nameSize,int startIndex,int endIndex){

        SpannableString spannableString = new SpannableString (name);
        spannableString.setSpan(new ForegroundColorSpan(nameColor),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(nameSize,true),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent event){
        // Any event type with status 1, including a successful edit from ConsumerEditActivity,
        // rebuilds the list from CustomerManager's data.
        if (event.getStatus() == 1){
            loadData();
        }
        // kCustomerUpdate events stop the spinner whatever their status, so a failed refresh does not leave
        // it spinning.
        if (event.getType() == CustomerEvent.kCustomerUpdate){
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registered the receiver in onCreateView.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }
}
