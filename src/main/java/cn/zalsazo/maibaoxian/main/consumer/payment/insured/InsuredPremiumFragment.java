/*
 * Shows an insured person's coverage as a bar chart and as a tree list of amounts per coverage
 * type. The insurance list comes from the arguments or from onInsuranceListChange. It feeds two
 * PremiumCalculateHelper instances: mHelper gives the per-type breakdown that changeType turns
 * into PremiumTagBean rows for InsuredTypePremiumItemAdapter, and createData's own helper gives
 * the key-to-total map mMap that initChart draws. Tabs come from POLICY.Premium, and selecting one
 * reruns changeType; the chart and tab bar sit in a header view that the adapter places above the
 * rows. mHelper must be set before changeType runs, and mMap before initChart.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.base.tree.bean.PremiumTagBean;
import cn.zalsazo.maibaoxian.base.tree.bean.TagBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.main.consumer.payment.POLICY;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PremiumCalculateHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PremiumCalculateHelper.CommonPremium;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PremiumCalculateHelper.Info;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CustomerChartView;
import cn.zalsazo.maibaoxian.view.CustomerChartView.Bar;
import cn.zalsazo.maibaoxian.view.FullLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsuredPremiumFragment extends BaseFragment implements InsuredDetailFragment.OnInsuredChangedCallBack {
    private CustomerChartView mPremiumChart;
    private RecyclerView mRecyclerView;
    private View mHeaderView;
    private TabLayout mTabLayout;
    /**
     * Rebuilt from each new insurance list; changeType reads its per-type breakdown.
     */
    private PremiumCalculateHelper mHelper;
    /**
     * Created on the first successful changeType call; later calls only hand it new rows.
     */
    private InsuredTypePremiumItemAdapter mAdapter;
    /**
     * Totals as strings, keyed by the POLICY.Premium names; initChart parses the value of every
     * one of those keys.
     */
    protected Map<String, String> mMap = new HashMap<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_insured_premium, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new FullLinearLayoutManager(getActivity()));
        // The chart and tabs live in this separately inflated header, which changeType hands to
        // the adapter so they scroll with the rows.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.insured_detail_header_view, null);
        mPremiumChart = (CustomerChartView) mHeaderView.findViewById(R.id.insured_premium_chart);
        mTabLayout = (TabLayout) mHeaderView.findViewById(R.id.premium_tab_layout);
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
        List<InsuranceInfo> mList = (List<InsuranceInfo>) getArguments().getSerializable("InsuredInsuranceList");

        // Order matters: loadViewPagerData sets mHelper, which changeType reads, and createData
        // fills mMap before initChart draws it.
        loadViewPagerData(mList);
        mMap = createData(mList);
        initChart();
        // The tab listener is attached after the tabs are added, so the first list is built by
        // this direct call for the "重疾" type.
        changeType("重疾");
    }

    public void loadViewPagerData(List<InsuranceInfo> list) {
        mHelper = new PremiumCalculateHelper(list);
        String[] title = POLICY.Premium.getArray();

        for(int j = 0; j < title.length; j++){
            String type = title[j];
            // One tab per premium type name; the tab text is the type key that onTabSelected
            // passes back to changeType.
            mTabLayout.addTab(mTabLayout.newTab().setText(type));
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        mTabLayout.setOnTabSelectedListener(mSelectListener);
    }


    private TabLayout.OnTabSelectedListener mSelectListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            String type = tab.getText().toString();
            changeType(type);
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * For each name and each key1 group, changeType sums every key2 list with add and keeps it as
     * a row when the sum is positive or its first Info has isShow set. For the "重疾" type each
     * group also gets a row carrying the group total, and leaf rows pass key1+name as their second
     * value; other types pass name. An unknown type yields no rows, which the adapter shows as its
     * empty view.
     */
    private void changeType(String mType) {
        Map<String, CommonPremium> mCommonPremium= mHelper.get(mType);
        List<PremiumTagBean> mNodeList = new ArrayList<>();
        boolean isStricken = "重疾".equals(mType);
        if (mCommonPremium != null) {
            Set<Map.Entry<String, CommonPremium>> entries = mCommonPremium.entrySet();
            for (Map.Entry<String, CommonPremium> entry : entries) {
                String name = entry.getKey();
                CommonPremium value = entry.getValue();
                Set<Map.Entry<String, Map<String, List<Info>>>> e = value.getResult().entrySet();
                for (Map.Entry<String, Map<String, List<Info>>> entry1 : e) {
                    String key1 = entry1.getKey();
                    Map<String, List<Info>> infos = entry1.getValue();
                    if (infos != null) {
                        double total = 0;
                        boolean isForceShow = false;
                        Set<Map.Entry<String, List<Info>>> entries1 = infos.entrySet();
                        for (Map.Entry<String, List<Info>> listEntry : entries1) {
                            String key2 = listEntry.getKey();
                            List<Info> infoList = listEntry.getValue();

                            double money = add(infoList);
                            boolean force;
                            // Only the first Info's isShow decides whether a zero-sum row is still
                            // kept; an empty list never forces it.
                            if(infoList.size() > 0){
                                force = infoList.get(0).isShow;
                            }else{
                                force = false;
                            }

                            // Once any list in the group is forced, isForceShow stays true for the
                            // rest of that group.
                            if(isForceShow || force){
                                isForceShow = true;
                            }else{
                                isForceShow = false;
                            }

                            total += money;

                            if(money > 0 || force){
                                if (isStricken) {
                                    // money + "" keeps Java's double text: 300000 becomes
                                    // "300000.0", which the adapter parses back with
                                    // string2Double.
                                    mNodeList.add(new PremiumTagBean(key2, key1 + name, new TagBean(key2, money + "")));
                                } else {
                                    mNodeList.add(new PremiumTagBean(key2, name, new TagBean(key2, money + "")));
                                }
                            }
                        }
                        // The group row's first value, key1+name, is the same string its leaves
                        // pass as their second value. For example, lists summing to 100000 and 0,
                        // both without isShow, give one leaf and this group row with total 100000.
                        if (isStricken && (total > 0 || isForceShow)) {
                            mNodeList.add(new PremiumTagBean(key1 + name, name, new TagBean(key1, total + "")));
                        }
                    }
                }
            }
        }
        if(mNodeList == null) mNodeList = new ArrayList<>();
        // The order comes from PremiumTagBean's own comparison.
        Collections.sort(mNodeList);
        Log.i("insuredPremium/debug", "mAdapter===>" + mAdapter);
        if (mAdapter == null) {
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.insurance_type_empty_view, mRecyclerView, false);
            // If the constructor throws, mAdapter stays null and the next changeType call tries
            // again; the header is added only when an adapter is first created.
            try {
                mAdapter = new InsuredTypePremiumItemAdapter(mRecyclerView, getActivity(), mNodeList, emptyView);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.i("insuredPremium/debug","mAdapter IllegalAccessException ==>"+e);
            }
            if(mAdapter != null) {
                mAdapter.addHeader(mHeaderView);
                mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            // Later calls reuse the adapter and its header and only reparse the rows.
            mAdapter.notifyDataChanged(mNodeList);
        }
    }

    /**
     * Sums securityMoney through Utils.string2Double; a null or empty list gives 0.
     */
    private double add(List<Info> infoList) {
        double count = 0;
        if (infoList != null && !infoList.isEmpty()) {
            for (Info info : infoList) {
                count += Utils.string2Double(info.securityMoney);
            }
        }
        return count;
    }

    /**
     * Uses its own helper rather than mHelper. When the helper yields no entries, every premium
     * type is set to "0" so that initChart finds a value for each key.
     */
    protected Map<String, String> createData(List<InsuranceInfo> list) {
        PremiumCalculateHelper mHelper = new PremiumCalculateHelper(list);
        Map<String, String> map = mHelper.toKeyValue();
        if (map.isEmpty()) {
            String[] array = POLICY.Premium.getArray();
            for (String key : array) {
                map.put(key, 0 + "");
            }
        }
        return map;
    }

    /**
     * Scales each bar against the largest value in mMap. For example, with totals 500000 and
     * 250000 the second bar gets ratio 0.5 and the label "25", which is the value in units of
     * 10000 with up to two decimals.
     */
    protected void initChart() {
        ArrayList<Bar> listData = new ArrayList<Bar>();
        List<String> dataList = new ArrayList<String>();
        double maxValue = 0;
        for (String s : mMap.keySet()) {
            String s1 = mMap.get(s);
            double s2 = Utils.string2Double(s1);
            if (maxValue < s2) {
                maxValue = s2;
            }
            dataList.add(s1);
        }
        // An empty or all-zero map would make every ratio a division by zero, so 1 is used as the
        // scale.
        if (maxValue <= 0) {
            maxValue = 1;
        }
        int i = 0;
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        String[] array = POLICY.Premium.getArray();
        // Bars follow the POLICY.Premium order, numbered from 1, not the iteration order of mMap.
        for (String key : array) {
            i++;
            float data = Float.parseFloat(mMap.get(key));
            float ratio = (float) (data / maxValue);
            // Zero values still get a 1% bar so each bar stays visible.
            if (ratio < 0.01) ratio = (float) 0.01;
            Bar bar = mPremiumChart.new Bar(i, ratio, Color.parseColor("#FFCB98"), key, decimalFormat.format(data / 10000));
            listData.add(bar);
        }
        mPremiumChart.setBarLists(listData);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onInsuranceListChange(List<InsuranceInfo> data) {
        Log.i("InsuredPremium/callback", "getActivity()==========>" + getActivity() +
                ",isAdded=======>" + isAdded() + ",isDetached======>" + isDetached() + ",Adapter======>" + mAdapter);
        // The callback can arrive while the fragment is not attached, when getActivity() and the
        // views are unusable, so it returns early.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        // mHelper is replaced before changeType so the list reflects the new data; the text of the
        // selected tab picks the type to rebuild.
        mHelper = new PremiumCalculateHelper(data);
        TabLayout.Tab tab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        String type = tab.getText().toString();
        changeType(type);
        mMap = createData(data);
        initChart();
    }
}
