/*
 * Shows one row per insurance item in a monthly payment list. setData copies the items and
 * refreshes the list. setYearMonth supplies the text placed before each row's payment day.
 * onBindViewHolder fills in the day, the insured name (only when not in personal mode), the
 * product name and the formatted premium.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.policycard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MonthPayRecyclerAdapter extends RecyclerView.Adapter<MonthPayRecyclerAdapter.PayViewHolder> {

    private LayoutInflater inflater;
    /**
     * Prepended unchanged to each row's two-digit day, so set it before rows are bound.
     */
    private String mYearMonth;
    private List<ConsumerInsuranceBean.InsuranceInfo> mList;
    /**
     * Fixed for the adapter's life; when true, the insured-name column is hidden on every row, so
     * a recycled holder never needs it shown again.
     */
    private boolean isPersonal = true;

    private SimpleDateFormat dateFormat;


    public MonthPayRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("dd");
    }

    public MonthPayRecyclerAdapter(Context context, boolean isPersonal) {
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("dd");
        this.isPersonal = isPersonal;
    }

    public void setYearMonth(String yearMonth){
        mYearMonth = yearMonth;
    }

    /**
     * Copies the items rather than keeping the caller's list, so later edits to that list reach
     * the rows only through another setData call; null leaves zero rows.
     */
    public void setData(List<ConsumerInsuranceBean.InsuranceInfo> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public class PayViewHolder extends RecyclerView.ViewHolder {

        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        View diverLine;

        public PayViewHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
            diverLine = itemView.findViewById(R.id.divier);
        }
    }


    @Override
    public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_month_pay, parent, false);
        return new PayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayViewHolder holder, int position) {
        ConsumerInsuranceBean.InsuranceInfo insuranceInfo = mList.get(position);
        if (isPersonal) {
            holder.tv2.setVisibility(View.GONE);
        } else {
            holder.tv2.setText(insuranceInfo.BInsured);
        }
        //交费日
        String day = dateFormat.format(Utils.String2Long(insuranceInfo.StartDate) * 1000L);
        holder.tv1.setText(mYearMonth + day + "日");
        //险种名称
        holder.tv3.setText(insuranceInfo.Name);
        //保费
        holder.tv4.setText(Utils.moneyFormat(insuranceInfo.SpecilInfo.paymentInformation.CostPrice)+"元");

        // Holders are recycled, so the divider is set in both branches; only the final row hides
        // it.
        if (position == mList.size() - 1) {
            holder.diverLine.setVisibility(View.GONE);
        } else {
            holder.diverLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

}
