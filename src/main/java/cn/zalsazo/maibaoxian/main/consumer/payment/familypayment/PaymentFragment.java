/*
 * Shows the family's policies as an expandable list built by InsurancePaymentHelper.loadData, with
 * every group opened once data loads. The insurance map comes from the fragment's arguments and is
 * turned into a list by ConsumerInsuranceBean.parseAvailableCard. That same list is forwarded to
 * MonthPaymentActivity together with the tapped row's date. onInitData relies on the views bound
 * in onInitViews.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.InsurancePaymentHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 功能：缴费详情家庭保单列表Fragment(带月份的)
 */
public class PaymentFragment extends BaseFragment implements PaymentDetailActivity.OnInsuranceChangedCallBack{
    private ExpandableListView mPaymentExpanLv;
    private ExpandablePaymentAdapter mPaymentDetailAdapter;
    private Map<String, List<InsuranceInfo>> mInsuranceMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_payment, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mPaymentExpanLv = (ExpandableListView) findViewById(R.id.expanlv_payment_detail);
        // The adapter is attached to the list only in onInitData, after its data is set.
        mPaymentDetailAdapter = new ExpandablePaymentAdapter(getActivity());
        mPaymentExpanLv.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onInitData() {

        mInsuranceMap = (Map<String, List<InsuranceInfo>>) getArguments().getSerializable("PaymentInsuranceList");
        final List<InsuranceInfo> insuranceInfoList = ConsumerInsuranceBean.parseAvailableCard(mInsuranceMap);
        mPaymentDetailAdapter.setDate(InsurancePaymentHelper.loadData(insuranceInfoList));
        mPaymentExpanLv.setAdapter(mPaymentDetailAdapter);

        //展开所有下拉选项
        int groupCount = mPaymentDetailAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mPaymentExpanLv.expandGroup(i);
        }
        mPaymentDetailAdapter.setOnItemClickListener(new ExpandablePaymentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String date) {
                Intent toMonthPayment = new Intent(getActivity(), MonthPaymentActivity.class);
                toMonthPayment.putExtra("date",date);
                // The list is final so the click handler can capture it; MonthPaymentActivity
                // receives the whole list plus the tapped date string.
                toMonthPayment.putExtra(PaymentDetailActivity.PAYMENT_INSURANCE_LIST, (Serializable) insuranceInfoList);
                startActivity(toMonthPayment);
            }
        });
    }

    @Override
    public void onInsuranceListChange(Map<String, List<InsuranceInfo>> newInsuranceMap) {
        // Stores the map, then rebuilds adapter data, click listener and expansion by rerunning
        // onInitData.
        mInsuranceMap = newInsuranceMap;
        onInitData();
    }
}
