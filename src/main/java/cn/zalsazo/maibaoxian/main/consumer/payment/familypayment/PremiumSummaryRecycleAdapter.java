/*
 * Turns a name-to-policies map into rows of name and current-year premium total, listing only
 * names whose total is positive. setData builds the visible name list once. onBindViewHolder
 * recomputes each row's total with a fresh PaymentCalculateHelper and colors rows alternately. It
 * forwards taps to an optional OnItemClickListener with the row's position and name.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PremiumSummaryRecycleAdapter extends RecyclerView.Adapter<PremiumSummaryRecycleAdapter.ViewHolder> {
    /**
     * Holds the caller's map itself, not a copy; each name in nameList looks up its policies here.
     */
    private Map<String, List<InsuranceInfo>> mInsuranceBeanMap;
    /**
     * Names to show, in the map's key iteration order; null until the first non-null setData,
     * which getItemCount treats as zero rows.
     */
    private List<String> nameList;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_premium_summary,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String name = nameList.get(position);
        final List<InsuranceInfo> list = mInsuranceBeanMap.get(name);
        PaymentCalculateHelper calculateHelper = new PaymentCalculateHelper(list);
        Calendar current = Calendar.getInstance();
        int year = current.get(Calendar.YEAR);
        double TotalPremoum = calculateHelper.calculateYear(year);

        holder.mTvName.setText(name);
        // setData already dropped names without a positive total, so the else branch is reached
        // when the total computed now differs from the one at setData time, such as across a year
        // change.
        if (TotalPremoum > 0) {
            holder.mTvPremium.setText(Utils.moneyFormat(TotalPremoum+"")+"元");
        } else {
            holder.mTvPremium.setText("0元");
        }

        // Even positions get #f8f8f8 and odd ones #f2f2f2, so rows 0, 2 and 4 share the lighter
        // shade.
        if (position%2 == 0){
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        holder.mLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; the position and name passed are those captured when
                // this row was bound.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(holder.mLayoutView,position,name);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return nameList == null ? 0 :nameList.size();
    }

    public void setData(Map<String, List<InsuranceInfo>> mInsuranceBeaInfo){
        // A null map is ignored and the previous rows stay.
        if (mInsuranceBeaInfo !=null){
            mInsuranceBeanMap = mInsuranceBeaInfo;
            List<String> mList = new ArrayList<>();
            List<String> list = new ArrayList<>(mInsuranceBeanMap.keySet());
            for (int i=0;i < list.size();i++) {
                List<InsuranceInfo> insuranceList = mInsuranceBeanMap.get(list.get(i));
                PaymentCalculateHelper cal = new PaymentCalculateHelper(insuranceList);
                Calendar current = Calendar.getInstance();
                int year = current.get(Calendar.YEAR);
                double totalPremoum = cal.calculateYear(year);
                // A name whose policies total 0 for this year is left out, while one totalling 300
                // is listed.
                if (totalPremoum>0){
                    mList.add(list.get(i));
                }
            }
            nameList = mList;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName, mTvPremium;
        private LinearLayout mLayoutView;
        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPremium = (TextView) itemView.findViewById(R.id.tv_premium);
            mLayoutView = (LinearLayout) itemView.findViewById(R.id.layout_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String name);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
