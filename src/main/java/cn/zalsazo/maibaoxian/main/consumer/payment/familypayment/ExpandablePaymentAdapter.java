/*
 * Feeds an expandable list where each group is a month key and its children are the per-user
 * policy entries of that month's PaymentBean. setDate sorts the map's keys into monthList with
 * Utils.comparableTimeDesc and keeps the map. Every group and child lookup then goes through
 * monthList to get the month and through the map to get the bean. Months whose bean has
 * isCurrentMonthAfter unset, or with no bean, are drawn grey. Taps on groups and children are
 * passed to one OnItemClickListener together with the month string.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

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

public class ExpandablePaymentAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    /**
     * Month keys in display order; null until setDate runs.
     */
    private List<String> monthList;
    private List<String> nameList;
    private List<String> bottomList;
    private Context mContext;
    /**
     * The caller's map itself is kept, so later changes to its values show on redraw, but new or
     * removed keys need another setDate.
     */
    private Map<String, PaymentBean> mInsuranceBeanMap;
    private OnItemClickListener mOnItemClickListener;

    public ExpandablePaymentAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getGroupCount() {
        // Zero groups before setDate, which keeps the map lookups below from running on a null
        // map.
        return monthList == null ? 0 : monthList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
//        根据组获取child个数
        String month = (String) getGroup(groupPosition);//获取对应组
        // A month with no bean, or a bean with no user list, has no children.
        PaymentBean bean = mInsuranceBeanMap.get(month);
        if (bean == null || bean.userPolicyInfos == null) {
            return 0;
        }
        return bean.userPolicyInfos.size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return monthList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String month = (String) getGroup(groupPosition);
        PaymentBean bean = mInsuranceBeanMap.get(month);
        // Out-of-range or missing data gives null, and getChildView then falls back to empty
        // defaults.
        if (bean == null || bean.userPolicyInfos == null || childPosition >= bean.userPolicyInfos.size()) {
            return null;
        }
        return bean.userPolicyInfos.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, which hasStableIds returning false allows.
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
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        //获取组View
        GroupViewHolder groupHolder = null;
        // Inflates once per recycled view and caches the child views in a holder; the divider is
        // hidden only at inflation.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.payment_group_item, null);
            groupHolder = new GroupViewHolder();
            groupHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            groupHolder.mTvTotalPayment = (TextView) convertView.findViewById(R.id.tv_total_payment);
            groupHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_view);
            groupHolder.divider = convertView.findViewById(R.id.divider);
            groupHolder.divider.setVisibility(View.GONE);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        final String month = (String) getGroup(position);
        final GroupViewHolder finalGroupHolder = groupHolder;
        PaymentBean bean = mInsuranceBeanMap.get(month);
        // Without a bean the group shows 0 and is drawn in the grey past-month style.
        double totalPayment = 0;
        boolean isCurrentMonthAfter = false;
        if (bean != null) {
            totalPayment = bean.paymnetOfMonth;
            isCurrentMonthAfter = bean.isCurrentMonthAfter;
        }
        groupHolder.mTvDate.setText(month);
        // The double becomes text first, so 1200.5 reaches Utils.moneyFormat as "1200.5".
        groupHolder.mTvTotalPayment.setText(Utils.moneyFormat(String.valueOf(totalPayment)) + "元");
        if (!isCurrentMonthAfter) {
            groupHolder.mTvDate.setTextColor(Color.parseColor("#999999"));
            groupHolder.mTvTotalPayment.setTextColor(Color.parseColor("#999999"));
        } else {
            groupHolder.mTvDate.setTextColor(Color.parseColor("#333333"));
            groupHolder.mTvTotalPayment.setTextColor(Color.parseColor("#ff6633"));
        }
        // The listener is set again on every bind so the captured position and month match the
        // current group.
        groupHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(finalGroupHolder.rootLayout, position, month);
                }
            }
        });
        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //获取子View
        ChildViewHolder childHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.explanlv_payment_child, null);
            childHolder = new ChildViewHolder();
            childHolder.mLayoutView = (LinearLayout) convertView.findViewById(R.id.layout_view);
            childHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            childHolder.mTvPolicyNum = (TextView) convertView.findViewById(R.id.tv_policy_num);
            childHolder.mTvPayment = (TextView) convertView.findViewById(R.id.tv_payment);
            childHolder.mDiver=convertView.findViewById(R.id.diver);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // The child is cast to PaymentBean.UserPolicyInfo; a null result keeps the empty name and
        // the "0" defaults.
        PaymentBean.UserPolicyInfo policyInfo = (PaymentBean.UserPolicyInfo) getChild(groupPosition, childPosition);
        String userName = "";
        String userPolicyNumber = "0";
        String userPayment = "0";
        if (policyInfo != null) {
            userName = policyInfo.userName;
            userPolicyNumber = policyInfo.policyNumber + "";
            userPayment = policyInfo.policyPayment + "";
        }
        childHolder.mTvName.setText(userName);
        childHolder.mTvPayment.setText(Utils.moneyFormat(userPayment) + "元");
        childHolder.mTvPolicyNum.setText(userPolicyNumber + "张保单");
        //处理child行变色
        if (childPosition % 2 == 0) {
            childHolder.mLayoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            childHolder.mLayoutView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        //处理日期在当前日期之后的条目颜色
        final String month = (String) getGroup(groupPosition);
        PaymentBean bean = mInsuranceBeanMap.get(month);
        boolean isCurrentMonthAfter=false;
        if (bean!=null){
            isCurrentMonthAfter=bean.isCurrentMonthAfter;
        }
        if (!isCurrentMonthAfter){
            childHolder.mTvName.setTextColor(Color.parseColor("#999999"));
            childHolder.mTvPayment.setTextColor(Color.parseColor("#999999"));
            childHolder.mTvPolicyNum.setTextColor(Color.parseColor("#999999"));
        }else{
            childHolder.mTvName.setTextColor(Color.parseColor("#333333"));
            childHolder.mTvPayment.setTextColor(Color.parseColor("#333333"));
            childHolder.mTvPolicyNum.setTextColor(Color.parseColor("#333333"));
        }
        // The divider shows only under the last child; with 3 children that is position 2.
        if (childPosition==getChildrenCount(groupPosition)-1){
            childHolder.mDiver.setVisibility(View.VISIBLE);
        }else{
            childHolder.mDiver.setVisibility(View.GONE);
        }
        final ChildViewHolder finalChildHolder = childHolder;
        childHolder.mLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Child clicks pass the child position, not the group position, so the month
                    // string is what identifies the group.
                    mOnItemClickListener.onItemClick(finalChildHolder.mLayoutView, childPosition, month);
                }
            }
        });
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the month list in place, sorting new keys newest first by Utils.comparableTimeDesc,
     * and redraws; a null map throws on keySet.
     */
    public void setDate(Map<String, PaymentBean> insuranceBeanMap) {
        ArrayList<String> keyList = new ArrayList<>(insuranceBeanMap.keySet());
        Collections.sort(keyList, Utils.comparableTimeDesc);
        if (monthList == null) {
            monthList = new ArrayList<>();
        }
        monthList.clear();
        monthList.addAll(keyList);
        mInsuranceBeanMap = insuranceBeanMap;
        notifyDataSetChanged();
    }

    public class GroupViewHolder {
        private LinearLayout rootLayout;
        private TextView mTvDate;
        private TextView mTvTotalPayment;
        private View divider;

    }

    public class ChildViewHolder {
        private LinearLayout mLayoutView;
        private TextView mTvName;
        private TextView mTvPolicyNum;
        private TextView mTvPayment;
        private View mDiver;
    }

    /**
     * index is the group position for group taps and the child position for child taps.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int index, String dateString);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
