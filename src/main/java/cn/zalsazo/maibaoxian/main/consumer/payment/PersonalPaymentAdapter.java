/*
 * Backs an expandable list where each group is a month and each child is one person's payment in
 * that month. setDate takes a map from month text to PaymentBean, keeps the map, and stores its
 * keys sorted by Utils.comparableTimeDesc as the group order. Every group and child lookup goes
 * from position to month key to PaymentBean. Group rows show the month and its total, and child
 * rows show a name and an amount; both are greyed out when the bean's isCurrentMonthAfter is
 * false. A click on a group row goes to the listener together with the month text.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PaymentBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PersonalPaymentAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setDate runs, so getGroupCount reports 0 and no other lookup reaches the map
     * before data exists.
     */
    private List<String> monthList;
    private List<String> nameList;

    private List<String> bottomList;

    /**
     * Stored exactly as passed to setDate rather than copied, so later changes the caller makes to
     * that map are seen by later lookups.
     */
    private Map<String, PaymentBean> mInsuranceBeanMap;

    private OnItemClickListener mOnItemClickListener;

    private Context mContext;
    private LayoutInflater mInflater;

    public PersonalPaymentAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return monthList == null ? 0 : monthList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A month key with no bean, or a bean without a user list, counts as zero children.
        String month = (String) getGroup(groupPosition);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        return paymentBean != null && paymentBean.userPolicyInfos != null ? paymentBean.userPolicyInfos.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return monthList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String month = (String) getGroup(groupPosition);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        // Returns null for a missing bean or an out-of-range child; getChildView turns that into
        // an empty name and an amount of "0".
        return paymentBean != null && paymentBean.userPolicyInfos != null && childPosition < paymentBean.userPolicyInfos.size() ? paymentBean.userPolicyInfos.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0; because hasStableIds returns false, the list does not
        // rely on them.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // Inflates the row and looks up its views once, then keeps them in a holder on the tag for
        // recycled rows. The arrow and divider are hidden only here, since nothing later shows
        // them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.payment_group_item, null);
            viewHolder = new GroupViewHolder();
            viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.mTvTotalPayment = (TextView) convertView.findViewById(R.id.tv_total_payment);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_view);
            convertView.findViewById(R.id.arrow_iv).setVisibility(View.GONE);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.divider.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        final String month = (String) getGroup(groupPosition);
        PaymentBean paymentBean = mInsuranceBeanMap.get(month);
        double count = 0;
        boolean isAfter = false;
        // A month without a bean shows a total of 0 and is drawn greyed out.
        if (paymentBean != null) {
            count = paymentBean.paymnetOfMonth;
            isAfter = paymentBean.isCurrentMonthAfter;
        }

        viewHolder.mTvDate.setText(month);
        viewHolder.mTvTotalPayment.setText(Utils.moneyFormat(String.valueOf(count)) + "元");
        // When isCurrentMonthAfter is false, both the date and the total are grey; when it is
        // true, the date is dark and the total is orange.
        if (!isAfter) {
            viewHolder.mTvDate.setTextColor(Color.parseColor("#999999"));
            viewHolder.mTvTotalPayment.setTextColor(Color.parseColor("#999999"));
        } else {
            viewHolder.mTvDate.setTextColor(Color.parseColor("#333333"));
            viewHolder.mTvTotalPayment.setTextColor(Color.parseColor("#ff6633"));
        }
        final GroupViewHolder clickHolder = viewHolder;
        // The listener is set again on every bind, so a recycled row reports the position and
        // month it now shows rather than the ones it was created for.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(clickHolder.rootLayout, groupPosition, month);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_personal_payment_child, null);
            holder = new ChildViewHolder();
            holder.mLayoutView = (LinearLayout) convertView.findViewById(R.id.layout_view);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvPolicyNum = (TextView) convertView.findViewById(R.id.tv_policy_num);
            holder.mTvPayment = (TextView) convertView.findViewById(R.id.tv_payment);
            // The line and the policy number are hidden at creation; the policy number's colour is
            // still set below even though it stays hidden.
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
            holder.mTvPolicyNum.setVisibility(View.GONE);
            holder.divier = convertView.findViewById(R.id.divier);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        PaymentBean.UserPolicyInfo paymentBean = (PaymentBean.UserPolicyInfo) getChild(groupPosition, childPosition);
        String name = "";
        String count = "0";
        if (paymentBean != null) {
            name = paymentBean.userName;
            count = paymentBean.policyPayment + "";
        }

        holder.mTvName.setText(name);
        holder.mTvPayment.setText(Utils.moneyFormat(count) + "元");
        // Shading alternates by position within the month: children 0, 2 and 4 get #f8f8f8, and
        // children 1, 3 and 5 get #f2f2f2.
        if (childPosition % 2 == 0) {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            holder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        String month = (String) getGroup(groupPosition);
        PaymentBean payment = mInsuranceBeanMap.get(month);
        boolean isAfter = false;
        if (payment != null) {
            isAfter = payment.isCurrentMonthAfter;
        }
        // Children take their grey or dark colour from the parent month's bean, so every child of
        // a month matches its header.
        if (!isAfter) {
            holder.mTvName.setTextColor(Color.parseColor("#999999"));
            holder.mTvPayment.setTextColor(Color.parseColor("#999999"));
            holder.mTvPolicyNum.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mTvName.setTextColor(Color.parseColor("#333333"));
            holder.mTvPayment.setTextColor(Color.parseColor("#333333"));
            holder.mTvPolicyNum.setTextColor(Color.parseColor("#333333"));
        }

        // Only the last child of a month shows the divider; with 3 children, only childPosition 2
        // shows it. Rows are recycled, so the else branch has to hide it again.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.divier.setVisibility(View.VISIBLE);
        } else {
            holder.divier.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Needs a non-null map. The same month list object is cleared and refilled, and the list is
     * then told to redraw.
     */
    public void setDate(Map<String, PaymentBean> data) {
        List<String> list = new ArrayList<>(data.keySet());
        Collections.sort(list, Utils.comparableTimeDesc);

        if (monthList == null) {
            monthList = new ArrayList<>();
        }
        monthList.clear();
        monthList.addAll(list);
        mInsuranceBeanMap = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Receives the clicked row's layout, the group position and the month text.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, String yearMonth);
    }

    public class GroupViewHolder {
        private TextView mTvDate;
        private TextView mTvTotalPayment;
        private LinearLayout rootLayout;
        private View divider;
    }

    public class ChildViewHolder {
        private LinearLayout mLayoutView;
        private TextView mTvName;
        private TextView mTvPolicyNum;
        private TextView mTvPayment;
        private View divier;
    }

}
