/*
 * Turns a map of premium results per insurance kind into a flat, sorted list of parent and child
 * tag beans and shows it through InsurancePremiumItemAdapter. setType and setData only store
 * values; the map is read in onInitData, which also needs mRecyclerView from onInitViews. Each
 * kind with a positive total becomes a root entry. Each of that kind's result groups becomes a
 * child entry holding the summed cover of its items.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.base.tree.bean.PremiumTagBean;
import cn.zalsazo.maibaoxian.base.tree.bean.TagBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PremiumCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CustomRecycleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 拥有recycleView的Fragment,里面都是(加载recycleView数据)
 */
public class InsuranceTypeFragment extends ScrollAbleFragment {

    private Context context;

    private CustomRecycleView mRecyclerView;

    /**
     * Keyed by insurance kind; when it is null, onInitData builds an empty list.
     */
    private Map<String,PremiumCalculateHelper.CommonPremium> mCommonPremium;

    private List<PremiumTagBean> mNodeList;

    private String mType;

    /**
     * 设置保险类型
     * @param type
     */
    public void setType(String type){
        this.mType = type;
    }

    public void setData(Map<String,PremiumCalculateHelper.CommonPremium> data){
        mCommonPremium = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_insurance_type, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        // Needs to run before onInitData, which sets the layout manager and adapter on this view.
        mRecyclerView = (CustomRecycleView)findViewById(R.id.list_view);
        //无数据时显示的view
        mRecyclerView.setEmptyView(findViewById(R.id.empty_view));
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNodeList = new ArrayList<>();
        if(null != mCommonPremium){
            for (Map.Entry<String, PremiumCalculateHelper.CommonPremium> entry : mCommonPremium.entrySet()) {
                //保险种类
                String key = entry.getKey();
                PremiumCalculateHelper.CommonPremium commonPremium = entry.getValue();
                // The total arrives as a string; a kind whose parsed total is zero or less gets no
                // entry and none of its children are added.
                double premiumTotal = Utils.string2Double(commonPremium.getTotal());
                if (premiumTotal <= 0) {
                    //去掉value值为0的key
                    continue;
                }
                //key值作为node节点显示
                mNodeList.add(new PremiumTagBean(key,"root",new TagBean(key,premiumTotal + "")));
                Map<String, Map<String, List<PremiumCalculateHelper.Info>>> map = commonPremium.getResult();
                for (Map.Entry<String, Map<String, List<PremiumCalculateHelper.Info>>> entry1 : map.entrySet()) {
                    String key1 = entry1.getKey();
                    Map<String, List<PremiumCalculateHelper.Info>> map1 = entry1.getValue();
                    if(map1 != null){
                        double total = 0;
                        boolean isForceShow = false;
                        // Sums the added cover of every list in the group; the force-show flag
                        // ends up as isShow of the first item in the last non-empty list visited.
                        for (Map.Entry<String, List<PremiumCalculateHelper.Info>> entry2: map1.entrySet()) {
                            List<PremiumCalculateHelper.Info> value = entry2.getValue();
                            double money = add(value);
                            //取当前列表第一项的isShow
                            if (value == null || value.size() <= 0) {
                                //空列表保持当前值
                            } else {
                                isForceShow = value.get(0).isShow;
                            }
                            total += money;
                        }
                        // A group is kept when its sum is positive or the flag asks for it, so a
                        // zero-value group can still appear.
                        if (!(total > 0) && !isForceShow) {
                            //去掉value值为0的key
                            continue;
                        }
                        // The sum goes in as its string form, e.g. 300000.0 becomes "300000.0",
                        // which the adapter parses back and shows as 30万元.
                        mNodeList.add(new PremiumTagBean(key1+key,key,new TagBean(getRealKey(key1),total + "")));
                    }
                }

            }
        }
        if(mNodeList == null){
            mNodeList = new ArrayList<>(0);
        }
        // Ordering is left to PremiumTagBean's own comparison.
        Collections.sort(mNodeList);
        InsurancePremiumItemAdapter adapter = null;
        // Inflated with the list as parent but not attached; the adapter shows it as its empty
        // row.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.insurance_type_empty_view, mRecyclerView, false);
        try {
            // If the constructor throws IllegalAccessException, the adapter stays null and the
            // list is left without one.
            adapter = new InsurancePremiumItemAdapter(mRecyclerView,getActivity(),mNodeList,emptyView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if(adapter != null){
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Keeps the text before the first underscore, e.g. "A_2" gives "A"; keys without an underscore
     * are returned unchanged.
     */
    private String getRealKey(String s){
        //取下划线前的部分作为显示的title
        if(s.contains("_")){
            String[] ss = s.split("_");
            return ss[0];
        }

        return s;

    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 将isAddParent为true的保额相加
     * @param infos
     * @return
     */
    private double add(List<PremiumCalculateHelper.Info> infos) {
        double total = 0;
        if (null != infos && !infos.isEmpty()) {
            for (PremiumCalculateHelper.Info info: infos) {
                if (info.isAddParent) {
                    total += Utils.string2Double(info.securityMoney);
                }
            }
        }
        return total;
    }

}
