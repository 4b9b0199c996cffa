/*
 * Shows an insured person's payments as a six-bar chart of the current and next five months, above
 * a month-by-month list. onInitData reads the policy list from the fragment arguments. createData
 * turns it into a map from month offset to that month's total, initChart scales those totals into
 * bars, and the paid-month list plus policies go to the recycler adapter. onInitData and
 * onInsuranceListChange use the adapter and chart that onInitViews creates, so it has to have run
 * first. When InsuredDetailFragment reports a changed list, the same rebuild runs again while the
 * fragment is attached.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.InsuredPaymentRecyclerAdapter;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.InsurancePaymentHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CustomerChartView;
import cn.zalsazo.maibaoxian.view.FullLinearLayoutManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InsuredPaymentFragment extends BaseFragment implements InsuredDetailFragment.OnInsuredChangedCallBack {

    /**
     * Number of months charted, starting with the current one.
     */
    private static final int MAX_COUNT = 6;
    private RecyclerView mInsuredPaymentList;
    private View mHeaderView;
    private InsuredPaymentRecyclerAdapter mAdapter;
    private CustomerChartView mInsuredPaymnetChart;

    /**
     * Keys are month offsets "0" to "5" from now, values that month's total as a string; each
     * createData call replaces the whole map.
     */
    protected Map<String, String> mMap = new HashMap<>();
    private ArrayList<CustomerChartView.Bar> listData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_insured_payment, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mInsuredPaymentList = (RecyclerView) findViewById(R.id.insured_payment_list);
        mInsuredPaymentList.setLayoutManager(new FullLinearLayoutManager(getActivity()));

        // The chart sits in a header row of the recycler list, so it scrolls together with the
        // payment rows.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.insured_payment_header, null);
        mInsuredPaymnetChart = (CustomerChartView) mHeaderView.findViewById(R.id.insured_payment_chart);

        mAdapter = new InsuredPaymentRecyclerAdapter(getActivity());
        mAdapter.addHeader(mHeaderView);

        mInsuredPaymentList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        // The list arrives as a Serializable under "InsuredInsuranceList"; the unchecked cast
        // assumes a List of InsuranceInfo was stored there.
        List<ConsumerInsuranceBean.InsuranceInfo> mList = (List<ConsumerInsuranceBean.InsuranceInfo>) getArguments().getSerializable("InsuredInsuranceList");
        // createData must come before initChart, which reads the map it fills.
        mMap = createData(mList);
        initChart();
        List<String> monthList = InsurancePaymentHelper.getPayedMonthList(mList);
        mAdapter.setDate(monthList, mList);
        // The adapter is attached only after its data is set.
        mInsuredPaymentList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {

    }

    protected Map<String, String> createData(List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos) {
        List<ConsumerInsuranceBean.InsuranceInfo> allList = insuranceInfos;
        // Keys are compared as numbers, not text, so the offsets 0 to 5 iterate in month order.
        Map<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                // 升序排序
                long intKey1 = 0;
                long intKey2 = 0;
                try {
                    intKey1 = Utils.String2Long(obj1);
                    intKey2 = Utils.String2Long(obj2);
                } catch (Exception e) {
                    intKey1 = 0;
                }
                return (int) (intKey1 - intKey2);
            }
        });

        Calendar calendar = Calendar.getInstance();

        // Each pass reads the calendar's year and month, then moves it one month on: pass 0 is the
        // current month, pass 5 five months ahead, crossing into the next year as needed. Only
        // YEAR and MONTH are read, so day-of-month clamping on add has no effect.
        for (int i = 0; i < MAX_COUNT; i++) {
            int currentYear = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            PaymentCalculateHelper helper = new PaymentCalculateHelper(allList);
            // calculateMonth gets month + 1, the one-based month number; the total is
            // round-tripped through a string into a double.
            double monthPayed = Utils.string2Double(helper.calculateMonth(currentYear, month + 1) + "");
            map.put(i + "", monthPayed + "");
            calendar.add(Calendar.MONTH, 1);
        }

        return map;
    }

    private double getPayed(List<ConsumerInsuranceBean.InsuranceInfo> list) {
        double count = 0.0;

        if (list != null && !list.isEmpty()) {
            for (ConsumerInsuranceBean.InsuranceInfo bean : list) {
                count += Utils.string2Double(bean.SpecilInfo.paymentInformation.CostPrice);
            }
        }

        return count;
    }

    protected void initChart() {

        listData = new ArrayList<>();
        List<String> dataList = new ArrayList<>();

        double maxValue = 0;
        for (String key : mMap.keySet()) {
            String value = mMap.get(key);
            double doubleValue = Utils.string2Double(value);
            if (maxValue < doubleValue) {
                maxValue = doubleValue;
            }
            dataList.add(value);
        }
        // When every month is zero the divisor becomes 1, so the ratios below are 0 rather than
        // NaN from 0/0.
        if (maxValue <= 0) {
            maxValue = 1;
        }

        // "###.##" drops trailing zeros and keeps at most two decimals, so 100.0 shows as 100 and
        // 12.5 as 12.5.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        int i = 0;
        for (String key : mMap.keySet()) {
            // Bars are numbered from 1 in map order.
            i++;
            double data = Double.parseDouble(mMap.get(key));
            // Heights are relative to the largest month: totals 200, 50 and 0 give 1.0, 0.25 and,
            // after the floor below, 0.01, so an empty month still shows a sliver.
            float ratio = (float) (data / maxValue);

            if (ratio < 0.01f) {
                ratio = 0.01f;
            }

            String month = key;
            Calendar calendar = Calendar.getInstance();
            // The key is the month offset again, so adding it to today gives the same month
            // createData totalled; the label reads as MM(yyyy).
            calendar.add(Calendar.MONTH, Utils.String2Int(month));

            int year = calendar.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("MM");
            String mMonth = sdf.format(calendar.getTimeInMillis());

            CustomerChartView.Bar bar = mInsuredPaymnetChart.new Bar(
                    i, ratio, Color.parseColor("#c2e0ff"), String.format("%s(%s)", mMonth, year), decimalFormat.format(data));

            listData.add(bar);
        }
        mInsuredPaymnetChart.setBarLists(listData);
    }


    @Override
    public void onInsuranceListChange(List<ConsumerInsuranceBean.InsuranceInfo> list) {
        Log.i("InsuredPayment/callback", "getActivity()==========>" + getActivity() + ",isAdded=======>" + isAdded() + ",isDetached======>" + isDetached() + ",Adapter======>" + mAdapter);
        // The callback can arrive while the fragment has no activity or is not attached; then
        // nothing is rebuilt.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        } else {
            // Same rebuild as onInitData, except the adapter is already attached and only receives
            // new data.
            mMap = createData(list);
            initChart();
            List<String> monthList = InsurancePaymentHelper.getPayedMonthList(list);
            mAdapter.setDate(monthList, list);
        }
    }
}
