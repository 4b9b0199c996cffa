/*
 * Lists monthly premium payments as a header followed by month-group rows, each trailed by its
 * policy rows. setDate stores the month strings and policies, and parse flattens them into mData:
 * for each month, a group Info followed by one child Info per policy with a positive cost. Adapter
 * position 0 is always the header, so every data lookup subtracts one. Binding recomputes the
 * month total through PaymentCalculateHelper and greys each row once the current month is past
 * that row's month.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class InsuredPaymentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<String> monthList;
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceList;
    /**
     * Flattened rows in display order; a group always comes directly before its own children.
     */
    private LinkedList<Info> mData;
    private LayoutInflater mInflater;

    /**
     * Must be set through addHeader before the list lays out, since view type 3 wraps this view.
     */
    public View mHeaderView;

    /**
     * 添加头部
     *
     * @param headerView
     */
    public void addHeader(View headerView) {
        // The header spans the window width; a later call replaces the earlier header.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtils.getWindowWidth(BrokerApplication.getApplication()), ViewGroup.LayoutParams.MATCH_PARENT));
        this.mHeaderView = headerView;
    }

    public InsuredPaymentRecyclerAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     *
     * @param nodeList
     */
    public void setDate(List<String> nodeList, List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        // Sorts the caller's list in place with Utils.comparableTimeDesc before copying it.
        if (nodeList != null && nodeList.size() > 0) {
            Collections.sort(nodeList, Utils.comparableTimeDesc);
        }
        // The month list is reused across calls and emptied first, so a null argument leaves no
        // months.
        if (monthList == null) {
            this.monthList = new ArrayList<>();
        }
        this.monthList.clear();
        if (nodeList != null) {
            this.monthList.addAll(nodeList);
        }

        this.mInsuranceList = insuranceList;
        parse();
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        //获取节点类型
        if(position == 0){
            // Position 0 is the header; every later position takes the type of mData entry
            // position - 1.
            return 3;
        }

        return mData.get(position-1).viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 is a month group, 2 is a policy row, and any other type is the header.
        if (viewType == 1) {
            View view = mInflater.inflate(R.layout.item_group_insured_payment, parent, false);
            viewHolder = new GroupViewHolder(view);
        } else if(viewType == 2){
            View view = mInflater.inflate(R.layout.item_child_insured_payment, parent, false);
            viewHolder = new ChildViewHolder(view);
        } else {
            viewHolder = new HeaderViewHolder(mHeaderView);
        }

        return viewHolder;
    }

    public Info getItem(int position){
        // Shifts by one to skip the header at position 0.
        return mData.get(position-1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder needs no binding.
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            bindGroup(viewHolder,getItem(position));
        } else if (holder instanceof ChildViewHolder) {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            bindChild(viewHolder, getItem(position),position);
        }

    }

    private void bindGroup(GroupViewHolder viewHolder,Info info){
        //绘制每个月的总保费
        String time = info.title;
        SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy年MM月");
        Date date = null;
        try {
            date = formatMonth.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        // The total shown is computed again for the month rather than read from the group's stored
        // sum.
        PaymentCalculateHelper helper = new PaymentCalculateHelper(mInsuranceList);

        String totalPayment = helper.calculateMonth(year,month) + "";

        viewHolder.mTvDate.setText(time);
        viewHolder.mTvTotalPayment.setText(Utils.moneyFormat(totalPayment) + "元");
        //比较月份,当前月份晚于缴费月份时置灰
        SimpleDateFormat sdfNowKala = new SimpleDateFormat("yyyyMM");
        String nowTimeStringKala = sdfNowKala.format(new Date());
        int compareNowTime = Utils.String2Int(nowTimeStringKala);
        Date dateShow = null;
        int compTime = 0;
        try {
            dateShow = formatMonth.parse(time);
            compTime = Utils.String2Int(sdfNowKala.format(dateShow));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean showPay = false;
        // A row stays highlighted for the current month and any later one; earlier months turn
        // grey.
        if (compareNowTime <= compTime) {
            showPay = true;
        }
        if(!showPay){
            viewHolder.mTvDate.setTextColor(Color.parseColor("#999999"));
            viewHolder.mTvTotalPayment.setTextColor(Color.parseColor("#999999"));
        }else{
            viewHolder.mTvDate.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTvTotalPayment.setTextColor(Color.parseColor("#ff6633"));
        }
    }

    private void bindChild(ChildViewHolder viewHolder,Info info,int position){

        viewHolder.mTvName.setText(info.title);
        viewHolder.mTvPayment.setText(Utils.moneyFormat(info.securityMoney));

        // childType alternates between 0 and 1 within each month, which gives the rows striped
        // backgrounds.
        if(info.childType == 0){
            viewHolder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else{
            viewHolder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        //绘制每个月的保费
        SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy年MM月");
        // The month comes from the group row this child belongs to.
        String time = info.parent.title;
        //比较月份,当前月份晚于缴费月份时置灰
        SimpleDateFormat sdfNowKala = new SimpleDateFormat("yyyyMM");
        String nowTimeStringKala = sdfNowKala.format(new Date());
        int compareNowTime = Utils.String2Int(nowTimeStringKala);
        Date dateShow = null;
        int compTime = 0;
        // If the month text does not parse, compTime stays 0, which is below the current value, so
        // the row is greyed.
        try {
            dateShow = formatMonth.parse(time);
            compTime = Utils.String2Int(sdfNowKala.format(dateShow));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean showPay = false;
        if (compareNowTime <= compTime) {
            showPay = true;
        }
        if(!showPay){
            viewHolder.mTvName.setTextColor(Color.parseColor("#999999"));
            viewHolder.mTvPayment.setTextColor(Color.parseColor("#999999"));
        }else{
            viewHolder.mTvName.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTvPayment.setTextColor(Color.parseColor("#333333"));
        }

        // Only the very last row of the whole list shows the divider.
        if(position == getItemCount()-1){
            viewHolder.mDivier.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mDivier.setVisibility(View.GONE);
        }

    }

    /**
     * Counts the months passed in, including those that parse drops for having no positive cost.
     */
    public int getGroupCount() {
        return monthList == null ? 0 : monthList.size();
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so the count is at least 1 even with no data.
        return (mData != null ? mData.size() : 0) + 1;
    }

    public void parse() {
        if (monthList != null && !monthList.isEmpty()) {
            if (mData == null) {
                mData = new LinkedList<>();
            }
            mData.clear();
            // Each month string has to match "yyyy年MM月" to yield its year and month.
            for (int i = 0; i < monthList.size(); i++) {
                String time = monthList.get(i);
                Info groupNode = new Info();
                groupNode.title = time;
                groupNode.viewType = 1;
                SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy年MM月");
                Date date = null;
                try {
                    date = formatMonth.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;

                PaymentCalculateHelper helper = new PaymentCalculateHelper(mInsuranceList);
                List<ConsumerInsuranceBean.InsuranceInfo> nodeList = helper.getMonthPayList(year, month);

                // Records where the group belongs so it can be inserted ahead of the children
                // appended below.
                int index = mData.size();
                int childType = 0;
                //计算每个月的保费
                double totalPayment = 0.0;
                for (ConsumerInsuranceBean.InsuranceInfo insuranceInfo : nodeList) {
                    //保费不为零才添加
                    double cost = Utils.string2Double(insuranceInfo.SpecilInfo.paymentInformation.CostPrice);
                    // Policies with zero or negative cost get no row and add nothing to the total.
                    if (cost <= 0) {
                        continue;
                    }
                    totalPayment += cost;
                    Info child = new Info();
                    child.title = insuranceInfo.Name;
                    child.viewType = 2;
                    // The counter restarts at 0 for each month, so the month's first policy row
                    // always gets childType 0.
                    child.childType = childType++ % 2;
                    child.securityMoney = insuranceInfo.SpecilInfo.paymentInformation.CostPrice;
                    child.parent = groupNode;
                    mData.addLast(child);
                }

                // Costs of 100 and 50 give the order group, child (0), child (1), with the group's
                // securityMoney "150.0". A month whose costs are all zero adds nothing at all.
                if (totalPayment > 0) {
                    groupNode.securityMoney = totalPayment + "";
                    mData.add(index, groupNode);
                }
            }
        } else {
            // With no months, the rows left from an earlier call are cleared.
            if (mData != null) {
                mData.clear();
            }
        }
    }

    /**
     * One row model for both group and child rows; viewType picks the layout, and parent links a
     * child to its month group.
     */
    private class Info {
        String title;
        int viewType;
        String securityMoney;
        int childType;
        Info parent;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDate, mTvTotalPayment;
        private LinearLayout rootLayout;

        public GroupViewHolder(View itemView) {
            super(itemView);

            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvTotalPayment = (TextView) itemView.findViewById(R.id.tv_total_payment);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_view);
        }
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName, mTvPayment;
        private View mDivier;
        private LinearLayout mLayoutView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mLayoutView = (LinearLayout) itemView.findViewById(R.id.layout_view);
            mTvName = (TextView) itemView.findViewById(R.id.tv_policy_name);
            mTvPayment = (TextView) itemView.findViewById(R.id.tv_payment);
            mDivier = itemView.findViewById(R.id.divider);
        }
    }


}
