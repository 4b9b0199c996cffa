/*
 * Lists a customer's family members with their policies. onInitViews reads uid, aid and the
 * customer from the arguments and attaches a CustomerFamilyMemberAdapter. onInitData loads the
 * stored insurance records for aid and uid, groups them with parseInsuranceMap and passes the map
 * to the adapter. The fragment is subscribed to EventBus from onActivityCreated until onDestroy
 * and reloads on policy update events and on policy events for this customer.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerPolicyEvent;
import cn.zalsazo.maibaoxian.main.consumer.payment.ScrollAbleFragment;
import cn.zalsazo.maibaoxian.main.consumer.payment.UpdatePolicyDataEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerFamilyMemberFragment extends ScrollAbleFragment {

    private String mAid;
    private String mUid;
    private ListView mMemberListView;
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceMap;
    private CustomerFamilyMemberAdapter mAdapter;
    private ConsumerBean mCustomerBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.customer_family_member, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws when a subscriber registers twice, so this check keeps a repeated
        // onActivityCreated from failing.
        if (getActivity() != null && !EventBus.getDefault().isRegistered(this)) {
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
        mUid = getArguments().getString("uid");
        mAid = getArguments().getString("aid");
        mCustomerBean = (ConsumerBean) getArguments().getSerializable("customer");

        mMemberListView = (ListView) findViewById(R.id.family_member_list);
        mMemberListView.setEmptyView(findViewById(R.id.empty_view));

        mAdapter = new CustomerFamilyMemberAdapter(getActivity(), mCustomerBean);
        mMemberListView.setAdapter(mAdapter);
    }

    @Override
    public void onInitData() {
        // Needs mAdapter, mAid and mUid from onInitViews, so it can only run after that. Each call
        // fully replaces the adapter's contents.
        ConsumerInsuranceBean consumerInsuranceBean = ConsumerInsuranceBean.findInsuranceInfo(mAid, mUid);

        List<ConsumerInsuranceBean.InsuranceInfo> list = consumerInsuranceBean.insuranceBean.info;

        Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> map = ConsumerInsuranceBean.parseInsuranceMap(list);

        mAdapter.setData(map);
    }

    @Override
    public void onInitListeners() {
        mMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public View getScrollableView() {
        // The member list is given to the base class as the view that scrolls.
        return mMemberListView;
    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePolicyData(UpdatePolicyDataEvent event){
        // Only update events of type kUpdatePolicyMsg reload the list. Delivery is on the main thread, so the
        // adapter can be updated directly.
        if(event.getType() == UpdatePolicyDataEvent.kUpdatePolicyMsg){
            onInitData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerPolicyEvent(CustomerPolicyEvent event){
        if(event.getCuid().equals(mUid)){
            onInitData();
        }
    }
}
