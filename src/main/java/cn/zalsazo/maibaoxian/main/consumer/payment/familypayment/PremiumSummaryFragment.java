/*
 * Shows per-name premium totals for the current calendar year in a RecyclerView, plus a grand
 * total label. onInitData reads the name-to-policies map from the fragment arguments and hands it
 * to PremiumSummaryRecycleAdapter for the rows. It also turns the map into a list with
 * ConsumerInsuranceBean.parseAvailableCard and totals that list with PaymentCalculateHelper.
 * Tapping a row opens UserPremiumDetailActivity with the tapped name and that list.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CustomRecycleView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：家庭保单管理保费汇总
 */
public class PremiumSummaryFragment extends BaseFragment implements PaymentDetailActivity.OnInsuranceChangedCallBack {
    private CustomRecycleView mPremiumSummaryView;
    private TextView mTotalPremium;
    private PremiumSummaryRecycleAdapter mPremiumSummaryAdapter;
    private Map<String, List<InsuranceInfo>> mInsuranceMap;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_premium_summary, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mPremiumSummaryView = (CustomRecycleView) findViewById(R.id.recycleview_premium_summary);
        mTotalPremium = (TextView) findViewById(R.id.tv_total_payment);
        mPremiumSummaryView.setEmptyView(findViewById(R.id.empty));
        mPremiumSummaryView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Attached empty here; rows appear when onInitData calls setData.
        mPremiumSummaryAdapter = new PremiumSummaryRecycleAdapter();
        mPremiumSummaryView.setAdapter(mPremiumSummaryAdapter);
        mPremiumSummaryView.setHasFixedSize(true);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onInitData() {
        mInsuranceMap = (Map<String, List<InsuranceInfo>>) getArguments().getSerializable(PaymentDetailActivity.PAYMENT_INSURANCE_LIST);
        // A missing map becomes an empty one, so setData and parseAvailableCard get a non-null map
        // and the adapter shows no rows.
        if (mInsuranceMap == null){
            mInsuranceMap = new HashMap<>();
        }
        mPremiumSummaryAdapter.setData(mInsuranceMap);
        final List<InsuranceInfo> list = ConsumerInsuranceBean.parseAvailableCard(mInsuranceMap);
        PaymentCalculateHelper calculateHelper = new PaymentCalculateHelper(list);
        // The year comes from the device clock on each call, so totals cover the calendar year
        // current at load time.
        Calendar current = Calendar.getInstance();
        int year = current.get(Calendar.YEAR);
        double TotalPremoum = calculateHelper.calculateYear(year);
        // Zero or negative totals hide the label, but its text is still set below.
        if (TotalPremoum > 0) {
            mTotalPremium.setVisibility(View.VISIBLE);
        } else {
            mTotalPremium.setVisibility(View.GONE);
        }
        // The double is turned into text first: 1200.5 becomes "1200.5", while values of 10^7 or
        // more come out in scientific form such as "1.0E7" before Utils.moneyFormat sees them.
        mTotalPremium.setText("总计："+Utils.moneyFormat(TotalPremoum+"") +"元");

        mPremiumSummaryAdapter.setOnItemClickListener(new PremiumSummaryRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String name) {

                Intent intent = new Intent(getActivity(), UserPremiumDetailActivity.class);
                intent.putExtra("name", name);
                // The whole list is sent; UserPremiumDetailActivity regroups it by contact and
                // picks the tapped name.
                intent.putExtra(PaymentDetailActivity.PAYMENT_INSURANCE_LIST, (Serializable) list);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onInsuranceListChange(Map<String, List<InsuranceInfo>> newInsuranceMap) {
        // Stores the map and rebuilds everything by rerunning onInitData.
        mInsuranceMap = newInsuranceMap;
        onInitData();
    }
}
