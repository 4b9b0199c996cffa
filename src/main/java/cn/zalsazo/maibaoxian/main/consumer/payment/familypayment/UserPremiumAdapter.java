/*
 * Shows one person's policies as rows of start date, product name and premium, sorted on setData
 * by UserInsuranceInfo.mCompareTimeAsc. Each bind formats the date, greys out rows whose start
 * time is before now and alternates the row background by position. The bound UserInsuranceInfo is
 * kept as the row view's tag.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.UserInsuranceInfo;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 功能： 投保人对应的总计每年保费
 */
public class UserPremiumAdapter extends RecyclerView.Adapter<UserPremiumAdapter.ViewHolder> {

    private List<UserInsuranceInfo> mInsuranceList ;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_user_premium,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        UserInsuranceInfo insuranceBean = mInsuranceList.get(position);
        SimpleDateFormat format;
        // Stays 0 when StartDate is empty, so such rows count as past and are greyed.
        long time = 0L;

        if (!TextUtils.isEmpty(insuranceBean.StartDate)){
            format = new SimpleDateFormat("yyyy.MM.dd");
            // The parsed number is multiplied by 1000 to give the milliseconds SimpleDateFormat
            // formats: "1500000000" becomes 1500000000000; the shown text uses the default time
            // zone.
            time = Utils.String2Long(insuranceBean.StartDate)* 1000L;
            holder.mTvDate.setText(format.format(time));

        }else {
            holder.mTvDate.setText("");
        }
        Calendar current = Calendar.getInstance();
        // Start times before now use #999999 on all three texts, later ones #333333; both branches
        // set every color, so recycled holders never keep a stale color.
        if (time < current.getTimeInMillis()){
            holder.mTvDate.setTextColor(Color.parseColor("#999999"));
            holder.mTvProduct.setTextColor(Color.parseColor("#999999"));
            holder.mTvPremium.setTextColor(Color.parseColor("#999999"));

        }else {
            holder.mTvDate.setTextColor(Color.parseColor("#333333"));
            holder.mTvProduct.setTextColor(Color.parseColor("#333333"));
            holder.mTvPremium.setTextColor(Color.parseColor("#333333"));
        }

        if (!TextUtils.isEmpty(insuranceBean.Name)){
            holder.mTvProduct.setText(insuranceBean.Name);
        }else {
            holder.mTvProduct.setText("");
        }

        String pay = insuranceBean.costPrice;
        if (!TextUtils.isEmpty(pay)){
            // An empty premium shows "0"; other values go through Utils.moneyFormat with no
            // currency suffix, unlike the summary rows.
            holder.mTvPremium.setText(""+ Utils.moneyFormat(pay));
        }else {
            holder.mTvPremium.setText("0");
        }
        if (position%2 == 0){
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        holder.itemView.setTag(insuranceBean);
    }

    @Override
    public int getItemCount() {
        return mInsuranceList == null? 0 : mInsuranceList.size();
    }

    public void setData(List<UserInsuranceInfo> mList){
        // A null list is ignored; otherwise the caller's list itself is sorted in place and kept.
        if (mList != null){
            mInsuranceList = mList;
            Collections.sort(mInsuranceList, UserInsuranceInfo.mCompareTimeAsc);
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvDate,mTvProduct,mTvPremium;
        private LinearLayout mLayoutView;
        public ViewHolder(View itemView) {
            super(itemView);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_policy_date);
            mTvProduct = (TextView) itemView.findViewById(R.id.tv_policy_product_name);
            mTvPremium = (TextView) itemView.findViewById(R.id.tv_policy_pay);
            mLayoutView = (LinearLayout) itemView.findViewById(R.id.user_premium_detail_layout);
        }
    }
}
