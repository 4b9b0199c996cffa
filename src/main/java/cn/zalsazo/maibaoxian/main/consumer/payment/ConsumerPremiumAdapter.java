/*
 * Lists names, each with its policies, and shows in each row this year's premium total and the
 * number of distinct policies for the year. setData filters the name-to-policies map down to names
 * whose current-year premium is above zero. onBindViewHolder then recomputes that premium and the
 * policy count for each row from the same map. Row taps go to an optional listener that receives
 * the row's name.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.InsurancePaymentHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ConsumerPremiumAdapter extends RecyclerView.Adapter<ConsumerPremiumAdapter.ViewHolder> {

    /**
     * Set by setData; nameList holds the subset of its keys that are shown, in the order the map's
     * key set yields them.
     */
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceBeanMap;
    private List<String> nameList;
    private OnItemClickListener mOnItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mTvName;
        private TextView mTvPolicyNum;
        private TextView mTvPremium;
        private LinearLayout mLayoutView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPolicyNum = (TextView) itemView.findViewById(R.id.tv_policy_num);
            mTvPremium = (TextView) itemView.findViewById(R.id.tv_premium);
            mLayoutView = (LinearLayout) itemView.findViewById(R.id.layout_view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumer_premium, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each bind recomputes from the map, so a row reflects the map passed to setData rather
        // than a cached total.
        final String name = nameList.get(position);
        List<ConsumerInsuranceBean.InsuranceInfo> list = mInsuranceBeanMap.get(name);
        PaymentCalculateHelper paymentCalculateHelper = new PaymentCalculateHelper(list);
        // The premium is for the calendar year at bind time, the same kind of year that setData
        // used to filter.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        double premium = paymentCalculateHelper.calculateYear(year);
        holder.mTvName.setText(name);
        if (!TextUtils.isEmpty(premium + "")) {
            holder.mTvPremium.setText(Utils.moneyFormat(String.valueOf(premium)) + "元");
        } else {
            holder.mTvPremium.setText("0元");
        }
        // A policy may appear more than once in the year's list, and the contains check relies on
        // equals; for example, [A, B, A] leaves [A, B] and the row reads 2 policies.
        List<ConsumerInsuranceBean.InsuranceInfo> forYear = InsurancePaymentHelper.getUserPolicyForYear(list);
        List<ConsumerInsuranceBean.InsuranceInfo> list1 = new ArrayList<>();
        for (ConsumerInsuranceBean.InsuranceInfo item: forYear) {
            if(!list1.contains(item)) {
                list1.add(item);
            }
        }
        holder.mTvPolicyNum.setText(list1.size() + "张保单");

        // Alternating stripes: position 0 is white, position 1 light gray, and position 2 white
        // again.
        if (position % 2 == 0) {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }

        holder.mLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is the value captured at bind time, and name is this row's key in
                    // the map.
                    mOnItemClickListener.onItemClick(holder.mLayoutView, position, name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setData has been called with a non-null map.
        return nameList == null ? 0 : nameList.size();
    }

    /**
     * A null map is ignored and the earlier rows stay. For each key a PaymentCalculateHelper
     * totals the current year, and only keys with a total above zero become rows; totals of 1200,
     * 0 and 350 keep two of three names.
     */
    public void setData(Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceBeaInfo) {
        if (mInsuranceBeaInfo != null) {
            mInsuranceBeanMap = mInsuranceBeaInfo;
            List<String> mList = new ArrayList<>();
            List<String> keys = new ArrayList<>(mInsuranceBeanMap.keySet());

            for (int i = 0; i < keys.size(); i ++) {
                List<ConsumerInsuranceBean.InsuranceInfo> list = mInsuranceBeanMap.get(keys.get(i));
                PaymentCalculateHelper paymentCalculateHelper = new PaymentCalculateHelper(list);
                int year = Calendar.getInstance().get(Calendar.YEAR);
                double premium = paymentCalculateHelper.calculateYear(year);
                if(premium > 0) {
                    mList.add(keys.get(i));
                }

            }
            nameList = mList;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        /**
         * name is the key of the tapped row in the map given to setData.
         */
        void onItemClick(View view, int position, String name);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
