/*
 * Lets the user pick an existing customer before photographing a policy. Customers from
 * CustomerManager are grouped by pinyin initial and shown in a slide list with a side letter
 * index, and a tapped customer is passed on to ConsumerTakePhotoActivity. loadData rebuilds the
 * list on start and whenever a CustomerEvent with status 1 arrives over EventBus. Updates are
 * requested by pull-to-refresh or, on start, when the stored update time is more than two hours
 * old. The activity stays registered with EventBus from onCreate until onDestroy.
 */
package cn.zalsazo.maibaoxian.main.consumer.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerSlideListAdapter;
import cn.zalsazo.maibaoxian.utils.sort.AssortPinyinList;
import cn.zalsazo.maibaoxian.utils.sort.HashList;
import cn.zalsazo.maibaoxian.utils.sort.pingyin.LanguageComparator_CN;
import cn.zalsazo.maibaoxian.view.AssortView;
import cn.zalsazo.maibaoxian.view.VerticalSwipeRefreshLayout;

import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerTakePhotoSelectCustomerActivity extends BaseActivity implements ConsumerSlideListAdapter.OnConsumerOperateCallback{
    private SlideListView mSlideListView;
    private ConsumerSlideListAdapter mConsumerListAdapter;
    /**
     * Raw customer list from the last load; its size decides whether the letter index is shown.
     */
    private List<ConsumerBean> mConsumserList;
    private LinearLayout mSearchLayout;
    private AssortView mAssortView;
    private VerticalSwipeRefreshLayout mRefreshLayout;



    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so events reach this screen only while it
        // exists; without the unregister the bus would keep referencing a destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_slide_consumer_list);
    }

    @Override
    public void onInitViews() {
        setTitle("选择客户");
        mRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSlideListView = (SlideListView) findViewById(R.id.consumer_list);
        mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
        // The search bar in this layout is hidden on this screen.
        mSearchLayout.setVisibility(View.GONE);
        mAssortView = (AssortView) findViewById(R.id.consumer_assort_view);
        // When the adapter has no rows, the list shows this empty view instead.
        mSlideListView.setEmptyView(findViewById(R.id.consumer_empty_view));
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRefreshLayout.setNestedScrollingEnabled(false);
    }

    @Override
    @TargetApi(23)
    public void onInitListeners() {
        mSearchLayout.setOnClickListener(this);
        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

            @Override
            public void onTouchAssortUP() {
            }

            @Override
            public void onTouchAssortListener(String assort) {
                // Maps the touched index letter to the position of its group in the adapter and
                // scrolls the list there.
                int selectedIndex = mConsumerListAdapter.indexOf(assort);
                mSlideListView.setSelection(selectedIndex);
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only starts the update. The spinner stops when a CustomerEvent
                // with type kCustomerUpdate arrives.
                CustomerManager.getInstance().updateCustomers();
            }
        });
    }

    @Override
    public void onInitData() {
        // The cached list is shown at once; a fresh fetch, if one is started, arrives later
        // through onCustomerEvent.
        loadData();
        // The current time in seconds is compared with the stored update time against 2 * 60 * 60
        // = 7200, so an update made 7000 s ago is reused and one made 7300 s ago triggers
        // updateCustomers.
        long nowTimeStamp = new Date().getTime() / 1000;
        if (nowTimeStamp - CustomerManager.getInstance().getUpdateTime() > 2 * 60 * 60L) {
            CustomerManager.getInstance().updateCustomers();
        }
    }

    /**
     * 加载和显示客户列表
     */
    private void loadData() {
        mConsumserList = CustomerManager.getInstance().getAllCustomers();

        // A fresh adapter is built and attached on every load and replaces the previous one.
        ConsumerSlideListAdapter adapter = new ConsumerSlideListAdapter(this);
        mConsumerListAdapter = adapter;
        mConsumerListAdapter.setOnConsumerOperateCallback(this);
        mSlideListView.setAdapter(mConsumerListAdapter);
        HashList<String, ConsumerBean> dataList = makeHashList(mConsumserList);
        // The index bar gets the same sorted group keys that the adapter is filled with.
        mAssortView.setKeys(dataList.getAllKeys());
        adapter.setData(dataList);
        // The index bar is shown only above 10 customers: 10 leaves it INVISIBLE and 11 shows it.
        // INVISIBLE still keeps its layout space.
        if (mConsumserList.size() > 10) {
            mAssortView.setVisibility(View.VISIBLE);
        } else {
            mAssortView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Adds each consumer to the pinyin HashList, which derives the grouping key. It then sorts the
     * keys with the Chinese-language comparator and sorts each group's members with the same
     * comparator, so letters and the names within each letter both come out in order.
     */
    public HashList<String, ConsumerBean> makeHashList(List<ConsumerBean> filesList) {
        AssortPinyinList<ConsumerBean> assortPinyinList = new AssortPinyinList<>();
        HashList<String, ConsumerBean> dataList = assortPinyinList.getHashList();
        for (ConsumerBean consumer : filesList) {
            dataList.add(consumer);
        }
        Comparator cmp = new LanguageComparator_CN();
        dataList.sortKeyComparator(cmp);
        int size = dataList.size();
        List<String> firstCharList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            List<ConsumerBean> list = dataList.getValueListIndex(i);
            Collections.sort(list, cmp);
            ConsumerBean consumer = dataList.getValueIndex(i, 0);
            String first = AssortPinyinList.getFirstChar(consumer.toString());
            firstCharList.add(first);
        }
        return dataList;
    }

    /**
     * 如果上次更新信息是过去2个小时以前，则调用更新客户信息。
     */
    private void maybeUpdateCustomers() {
        long nowTimeStamp = new Date().getTime() / 1000;
        if (nowTimeStamp - CustomerManager.getInstance().getUpdateTime() > 2 * 60 * 60L) {
            CustomerManager.getInstance().updateCustomers();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;

        }
    }
    @Override
    public void onDetail(ConsumerBean customer) {

        // Adapter callback registered in loadData; the chosen customer travels as the "customer"
        // extra.
        Intent intent = new Intent(this,ConsumerTakePhotoActivity.class);
        intent.putExtra("customer", customer);
        startActivity(intent);

    }

    /**
     * Styles the characters from start up to but not including end: for "abc" with start 1 and end
     * 2, only "b" gets the color and size. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * from taking the style.
     */
    public SpannableString convertString(String string, int idCleanColor, int
            size, int start, int end) {
        SpannableString spannableString = new SpannableString(string);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(idCleanColor);
        //设置字体前景色
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体大小（绝对值，单位：dip）
        spannableString.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }



    /**
     * Delivered on the main thread, so it may touch views. Status 1 rebuilds the list and other
     * statuses leave it as is, while any kCustomerUpdate event ends the refresh spinner whatever
     * its status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent event) {

        if(event.getStatus() == 1){
            loadData();
        }
        if(event.getType() == CustomerEvent.kCustomerUpdate){
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

}
