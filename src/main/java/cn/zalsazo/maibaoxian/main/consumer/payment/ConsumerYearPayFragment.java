/*
 * Shows a customer's premium summary for the current year, grouped by insurance, or an empty view
 * when nothing applies. onInitViews reads the "uid" and "aid" arguments and attaches the adapter.
 * onInitData then looks up the stored insurance info for that pair, filters it to available cards
 * and checks the current year's payable total before filling the list. The fragment registers with
 * EventBus in onActivityCreated and unregisters in onDestroy. While registered, two event handlers
 * rerun onInitData, so the list refreshes after policy changes. The scroll view is exposed through
 * getScrollableView so a ScrollableLayout host can drive scrolling.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerPolicyEvent;
import cn.zalsazo.maibaoxian.main.consumer.payment.familypayment.UserPremiumDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.view.CustomRecycleView;
import cn.zalsazo.maibaoxian.view.FullLinearLayoutManager;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumerYearPayFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {

    private ScrollView mScrollView;
    private CustomRecycleView mCustomList;
    private ConsumerPremiumAdapter mPremiumSummaryAdapter;
    private String Uid;
    private String Aid;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null root, so the root's XML layout params are not resolved against the
        // container; the view is kept in the inherited mView field.
        mView = inflater.inflate(R.layout.fragment_consumer_year_pay, null);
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
    public void onInitViews() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mCustomList= (CustomRecycleView) findViewById(R.id.list_premium);
        // getArguments() must be non-null and should carry both keys; Uid is also compared in
        // onCustomerPolicyEvent to decide whether to reload.
        Uid = getArguments().getString("uid");
        Aid = getArguments().getString("aid");
        mCustomList.setLayoutManager(new FullLinearLayoutManager(getActivity()));
        mPremiumSummaryAdapter = new ConsumerPremiumAdapter();
        mCustomList.setAdapter(mPremiumSummaryAdapter);
        mCustomList.setHasFixedSize(true);

    }

    @Override
    public void onInitListeners() {

    }
    @Override
    public void onInitData() {
        ConsumerInsuranceBean consumerInsuranceBean = ConsumerInsuranceBean
                .findInsuranceInfo(Aid,Uid);
        List<ConsumerInsuranceBean.InsuranceInfo> list = consumerInsuranceBean.insuranceBean.info;
       Map<String, List<ConsumerInsuranceBean.InsuranceInfo>>
                mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(list);
        List<ConsumerInsuranceBean.InsuranceInfo> listInfo  = ConsumerInsuranceBean.parseAvailableCard(mInsuranceMap);
        // Either no grouped policies or no available cards leads to the empty view, with the
        // scroll view hidden.
        if (mInsuranceMap == null || mInsuranceMap.isEmpty() || listInfo == null || listInfo.isEmpty()) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        }  else {
            PaymentCalculateHelper helper = new PaymentCalculateHelper(listInfo);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // Cards can exist while nothing is payable in the current calendar year; a total of
            // zero or less also shows the empty state.
            if (helper.calculateYear(currentYear) <= 0) {
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.empty).setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mValidMap = ConsumerInsuranceBean.parseAvailableCardMap(mInsuranceMap);
                // The adapter receives the filtered map grouped by name, while a click passes the
                // tapped name together with the whole flattened listInfo.
                mPremiumSummaryAdapter.setData(mValidMap);

                mPremiumSummaryAdapter.setOnItemClickListener(new ConsumerPremiumAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, String name) {
                        Intent intent = new Intent(getActivity(),UserPremiumDetailActivity.class);
                        intent.putExtra("name",name);
                        // The cast succeeds only if the runtime list class implements
                        // Serializable; otherwise it throws when the item is tapped.
                        intent.putExtra("PaymentInsuranceList", (Serializable) listInfo);
                        startActivity(intent);
                    }
                });

            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getScrollableView() {
        return mScrollView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets onInitData change view visibility directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePolicyData(UpdatePolicyDataEvent event) {
        // Only the kUpdatePolicyMsg type triggers a reload; other update types are ignored.
        if (event.getType() == UpdatePolicyDataEvent.kUpdatePolicyMsg) {
            onInitData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerPolicyEvent(CustomerPolicyEvent event) {
        // Reloads only for events about this fragment's customer; getCuid() must return non-null
        // or this throws.
        if (event.getCuid().equals(Uid)) {
            onInitData();
        }
    }

}
