/*
 * Lists the policies due in a chosen month. For each row it shows a pay date built from the policy
 * start date moved into the chosen year and month, the insured person, the product name and the
 * cost. setData must supply the list together with that year and month before rows are bound, and
 * it sorts the list by day before redrawing.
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
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MonthPaymentAdapter extends RecyclerView.Adapter<MonthPaymentAdapter.ViewHolder> {
    private List<ConsumerInsuranceBean.InsuranceInfo> mList;
    //传入的时间
    private int currentMonth;
    /**
     * Year and month come from setData; the month is 1-based.
     */
    private int currentYear;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_month_payment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConsumerInsuranceBean.InsuranceInfo insuranceBean = mList.get(position);
        //起始投保时间
        if (!TextUtils.isEmpty(insuranceBean.StartDate)) {
            SimpleDateFormat  mSimpleDateFormat   = new SimpleDateFormat("yyyy.MM.dd");
            // StartDate is in seconds, so it is multiplied by 1000 for Calendar.
            long time = Utils.String2Long(insuranceBean.StartDate) * 1000;
            Calendar instance=Calendar.getInstance();
            instance.setTimeInMillis(time);
            int startMonth=instance.get(Calendar.MONTH);
            // Calendar.MONTH is 0-based, which is why one is taken off below. For a start in May
            // (index 4) and currentMonth 7: addMonth is 3, adding 2 gives index 6, July, keeping
            // the start day and the chosen year.
            int addMonth=currentMonth-startMonth;
            instance.set(Calendar.YEAR,currentYear);
            instance.add(Calendar.MONTH,addMonth-1);
            holder.mPolicyPayDateTv.setText(mSimpleDateFormat.format(instance.getTime()));
        }
        if (!TextUtils.isEmpty(insuranceBean.BInsured)) {
            holder.mPolicyHolderTv.setText(insuranceBean.BInsured);
        }
        if (!TextUtils.isEmpty(insuranceBean.Name)) {
            holder.mPolicyProductTv.setText(insuranceBean.Name);
        }
        //缴费金额
        String costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
        // An empty cost shows as a plain 0.
        if (!TextUtils.isEmpty(costPrice)) {
            holder.mPolicyPayTv.setText(""+Utils.moneyFormat(costPrice));
        }else{
            holder.mPolicyPayTv.setText("0");
        }


//        处理行变色
        if (position % 2 == 0) {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        // The row's view carries its InsuranceInfo as a tag.
        holder.itemView.setTag(insuranceBean);
    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * A null list is ignored and the previous data stays. Otherwise the caller's list is kept and
     * sorted in place, so the caller sees the new order too.
     */
    public void setData(List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceBeanList, int month,int year) {
        if (mInsuranceBeanList != null) {
            mList = mInsuranceBeanList;
            currentMonth=month;
            currentYear=year;
            Collections.sort(mList, ConsumerInsuranceBean.InsuranceInfo.mCompareTimeAscByDay);
            notifyDataSetChanged();
        }
    }



    /**
     * Caches the row's text views and the layout whose background is striped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLayoutView;
        private TextView mPolicyPayDateTv;
        private TextView mPolicyHolderTv;
        private TextView mPolicyProductTv;
        private TextView mPolicyPayTv;


        public ViewHolder(View itemView) {
            super(itemView);
            mPolicyPayDateTv = (TextView) itemView.findViewById(R.id.tv_policy_date);
            mPolicyHolderTv = (TextView) itemView.findViewById(R.id.tv_policy_holder);
            mPolicyProductTv = (TextView) itemView.findViewById(R.id.tv_policy_product_name);
            mPolicyPayTv = (TextView) itemView.findViewById(R.id.tv_policy_pay);
            mLayoutView=(LinearLayout)itemView.findViewById(R.id.month_payment_detail_layout);
        }
    }
}
