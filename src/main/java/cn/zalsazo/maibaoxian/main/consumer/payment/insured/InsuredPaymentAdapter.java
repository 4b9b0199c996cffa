/*
 * Feeds an expandable list where each group is a month label in "yyyy年MM月" form and each child is
 * one policy that pays in that month. setDate supplies the month labels and the full policy list.
 * Every group or child lookup then parses the label back to a year and Calendar month, and asks a
 * new PaymentCalculateHelper, built on the full list, for that month's total or its policies.
 * getChildrenCount and getChild both overwrite the shared mMonthInsuranceList. Rows for months
 * before the current one are greyed, and taps on a group row go to OnItemClickListener.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InsuredPaymentAdapter extends BaseExpandableListAdapter {

    /**
     * Group labels in "yyyy年MM月" form, in the order setDate sorted them; null until setDate first
     * runs, which getGroupCount treats as no groups.
     */
    private List<String> monthList;
    /**
     * Every policy the helper filters from; setDate stores the caller's list by reference, not a
     * copy.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceList;
    /**
     * Holds the result of the latest per-month lookup only; each getChildrenCount and getChild
     * call replaces it, so it may belong to another group.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mMonthInsuranceList;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> nameList;
    private List<String> bottomList;
    private OnItemClickListener mOnItemClickListener;

    public InsuredPaymentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return monthList == null ? 0 : monthList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String month = (String) getGroup(groupPosition);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = null;
        try {
            date = sdf.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a group labelled with month 03 yields 2 here.
        int mMonth = calendar.get(Calendar.MONTH);
        // Nothing is cached per group: the month's policies are recomputed from mInsuranceList on
        // every count request.
        PaymentCalculateHelper helper = new PaymentCalculateHelper(mInsuranceList);
        mMonthInsuranceList = helper.getMonthPayList(mYear, mMonth);

        return mMonthInsuranceList == null ? 0 : mMonthInsuranceList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return monthList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        String month = (String) getGroup(groupPosition);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = null;
        try {
            date = sdf.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        PaymentCalculateHelper helper = new PaymentCalculateHelper(mInsuranceList);
        mMonthInsuranceList = helper.getMonthPayList(mYear, mMonth);

        // Rebuilt here instead of reusing the field, because the field may hold a different
        // group's policies; childPosition must be below this group's child count.
        return mMonthInsuranceList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child shares id 0, and hasStableIds reports false to match.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup viewGroup) {

        GroupViewHolder holder = null;

        // Holder reuse: a new row is inflated and its views looked up once, then recycled rows get
        // them back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_insured_payment, null);
            holder = new GroupViewHolder();
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.mTvTotalPayment = (TextView) convertView.findViewById(R.id.tv_total_payment);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_view);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final String month = (String) getGroup(position);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = null;
        try {
            date = sdf.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        final int mYear = calendar.get(Calendar.YEAR);
        final int mMonth = calendar.get(Calendar.MONTH);
        PaymentCalculateHelper helper = new PaymentCalculateHelper(mInsuranceList);
        // The total is turned into a string so Utils.moneyFormat can format it before the 元 suffix
        // is added.
        String count = helper.calculateMonth(mYear, mMonth) + "";


        holder.mTvDate.setText(month);
        holder.mTvTotalPayment.setText(Utils.moneyFormat(count) + "元");

        // Year and month are compared together, so only groups from the current month onwards
        // count as current or upcoming.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");

        String currentMonth = dateFormat.format(new Date());

        int monthData = 0;
        try {
            Date dateShow = sdf.parse(month);
            // Reformatting as yyyyMM and reading it as an integer makes months comparable as
            // numbers: month 12 of year Y becomes Y*100+12, which is below (Y+1)*100+1 for January
            // of the next year.
            monthData = Utils.String2Int(dateFormat.format(dateShow));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The test is <=, so the current month itself also counts as upcoming.
        boolean isAfter = (Utils.String2Int(currentMonth) <= monthData);

        // Past months get grey date and total; current and later months get dark date text and an
        // orange total.
        if (!isAfter) {
            holder.mTvDate.setTextColor(Color.parseColor("#999999"));
            holder.mTvTotalPayment.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mTvDate.setTextColor(Color.parseColor("#333333"));
            holder.mTvTotalPayment.setTextColor(Color.parseColor("#ff6633"));
        }

        // Final copy so the anonymous listener can reach the row; position and month are captured
        // the same way, and each bind installs a fresh listener, so a recycled view reports its
        // new group.
        final GroupViewHolder clickHolder = holder;

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(clickHolder.rootLayout, position, month);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

        ChildViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_child_insured_payment, null);
            holder = new ChildViewHolder();
            holder.mLayoutView = (LinearLayout) convertView.findViewById(R.id.layout_view);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_policy_name);
            holder.mTvPayment = (TextView) convertView.findViewById(R.id.tv_payment);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The month lookup runs again for this child. The SpecilInfo.paymentInformation chain is
        // read without null checks, so each policy has to carry it.
        ConsumerInsuranceBean.InsuranceInfo insuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) getChild(groupPosition, childPosition);

        holder.mTvName.setText(insuranceInfo.Name);
        String pay = insuranceInfo.SpecilInfo.paymentInformation.CostPrice;

        holder.mTvPayment.setText(Utils.moneyFormat(pay));

        // Even and odd positions alternate between two light greys; childPosition restarts at 0 in
        // each group, so striping restarts per group.
        if (childPosition % 2 == 0) {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");

        String month = (String) getGroup(groupPosition);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");

        String currentMonth = dateFormat.format(new Date());

        int monthData = 0;
        try {
            Date dateShow = sdf.parse(month);
            monthData = Utils.String2Int(dateFormat.format(dateShow));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This uses the same year-and-month comparison as the group row, so a child's greying matches
        // its group.
        boolean isAfter = (Utils.String2Int(currentMonth) <= monthData);

        if (!isAfter) {
            holder.mTvName.setTextColor(Color.parseColor("#999999"));
            holder.mTvPayment.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mTvName.setTextColor(Color.parseColor("#333333"));
            holder.mTvPayment.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setDate(List<String> monthListData, List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos) {
        // Sorts the caller's list in place, even when the call then returns early below.
        Collections.sort(monthListData, Utils.comparableTimeDesc);
        // Created once so later calls can clear and refill the same list.
        if (monthList == null) {
            monthList = new ArrayList<>();
        }
        // A null or empty policy list keeps the previous months and policies and skips
        // notifyDataSetChanged; on a first call the list stays empty and shows no groups.
        if (insuranceInfos == null || insuranceInfos.isEmpty()) {
            return;
        } else {
            // Months are copied into the adapter's own list, while the policy list is kept by
            // reference.
            monthList.clear();
            monthList.addAll(monthListData);
            mInsuranceList = insuranceInfos;
            notifyDataSetChanged();
        }
    }

    /**
     * Fields are private but the outer adapter fills and reads them directly.
     */
    public class GroupViewHolder {
        private TextView mTvDate;
        private TextView mTvTotalPayment;
        private LinearLayout rootLayout;
        private View divider;
    }

    public class ChildViewHolder {
        private LinearLayout mLayoutView;
        private TextView mTvName;
        private TextView mTvPayment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped group's root layout, its position and its month label exactly as
         * shown in the row.
         */
        void onItemClick(View view, int groupPosition, String month);
    }
}
