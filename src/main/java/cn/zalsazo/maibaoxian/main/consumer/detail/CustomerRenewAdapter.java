/*
 * Builds the grouped list of a customer's policy renewals. setData takes a list of RenewInfo and
 * sorts it. Each unexpired entry goes into a bucket by the days left until its payTime, using the
 * thresholds in CustomerRenewInfo.kDaySteps. The buckets are flattened into title rows and info
 * rows, and expired entries come last under their own title. getView and getItemViewType read that
 * flat list and pick one of two holder classes per row type, and tapping an info row asks
 * CustomerManager for a renewal URL and opens it in WebActivity.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.Policy.CustomerRenewInfo;
import cn.zalsazo.maibaoxian.bean.Policy.RenewInfo;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.web.WebActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerRenewAdapter extends BaseAdapter {
    private ConsumerBean mCustomer;
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Flat row list built by makeListViewItems. It stays null until setData gets a non-null list,
     * and while it is null getCount returns 0.
     */
    private List<Bean> mListViewItems;

    /**
     * mCustomer supplies the Uid sent with every row click, and the inflater is taken from the
     * activity.
     */
    public CustomerRenewAdapter(Activity activity, ConsumerBean customer) {
        mActivity = activity;
        mCustomer = customer;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return mListViewItems == null ? 0 : mListViewItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Bean bean = mListViewItems.get(position);
        // A recycled view can only be cast to the holder of its own type because getItemViewType
        // and getViewTypeCount make the ListView recycle views per row type.
        if (bean.mType == Bean.kTypeTitle) {
            TitleViewHolder holder = null;

            if (view != null) {
                // The holder's constructor stored it as this view's tag, so a recycled view gets
                // back its existing holder.
                holder = (TitleViewHolder) view.getTag();
            }
            else {
                view = mInflater.inflate(R.layout.customer_renew_item_title, null);
                holder = new TitleViewHolder(view);
            }
            holder.setBean(bean);
        }
        else {
            InfoViewHolder holder = null;
            if (view != null) {
                holder = (InfoViewHolder) view.getTag();
            }
            else {
                view = mInflater.inflate(R.layout.customer_renew_item_info, null);
                holder = new InfoViewHolder(view);
            }
            holder.setBean(bean);
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Bean bean = mListViewItems.get(position);
        return bean.mType;
    }

    @Override
    public int getViewTypeCount() {
        return Bean.kTypeCount;
    }

    /**
     * Replaces the whole row list and notifies the ListView, and passing null clears it.
     */
    public void setData(List<RenewInfo> infos) {

        if (infos == null) {
            mListViewItems = null;
        }
        else {
            mListViewItems = makeListViewItems(infos);
        }

        notifyDataSetChanged();
    }

    private List<Bean> makeListViewItems(List<RenewInfo> infos) {

        List<Bean> result = new ArrayList<Bean>();
        // Sorts the caller's list in place, so each bucket below keeps the order given by
        // RenewInfo's comparison.
        Collections.sort(infos);

        Map<Integer, List<RenewInfo>> groupedInfos = new HashMap<Integer, List<RenewInfo>>();

        // One empty list per threshold is created up front, so groupedInfos.get never returns null
        // for a threshold later on.
        for (Integer step : CustomerRenewInfo.kDaySteps) {
            List<RenewInfo> list = new ArrayList<RenewInfo>();
            groupedInfos.put(step, list);
        }

        List<RenewInfo> expiredList = new ArrayList<RenewInfo>();

        // Whole days since the epoch, counted in UTC because the timestamp is divided directly.
        long today = new Date().getTime() / 1000 / (24 * 60 * 60); // 按天计算

        for (RenewInfo info : infos) {

            // Expired entries skip day bucketing and are shown after all threshold groups.
            if (info.expired) {
                expiredList.add(info);
                continue;
            }

            // payTime is in seconds, and the +1 makes a payment due today count as one day. For
            // example, if today is epoch day 19000 and payTime falls on day 19004, dayInterval is
            // 5.
            long dayInterval = info.payTime / (24 * 60 * 60) - today + 1;
            Integer titleStep = 0;

            // Takes the first threshold, in array order, that dayInterval does not exceed. If the
            // thresholds were 7 and 30, an interval of 5 would land under 7 and an interval of 20
            // under 30.
            for (int step : CustomerRenewInfo.kDaySteps) {
                if (dayInterval <= step) {
                    titleStep = step;
                    break;
                }
            }

            // An entry beyond every threshold keeps titleStep 0 and is left out of the list.
            if (titleStep != 0) {
                List<RenewInfo> list = groupedInfos.get(titleStep);
                list.add(info);
            }
        }

        // Groups are emitted in kDaySteps order, and kDayTips is read at the same index. Both
        // arrays must therefore be the same length, with matching positions.
        for (int i = 0; i < CustomerRenewInfo.kDaySteps.length; i++) {
            Integer step = CustomerRenewInfo.kDaySteps[i];
            List<RenewInfo> list = groupedInfos.get(step);

            // An empty group gets no title row.
            if (!list.isEmpty()) {
                Bean titleBean = new Bean(Bean.kTypeTitle);
                titleBean.mTitle = CustomerRenewInfo.kDayTips[i];
                result.add(titleBean);
            }

            for (int j = 0; j < list.size(); j++) {
                RenewInfo info = list.get(j);
                Bean infoBean = new Bean(Bean.kTypeInfo);
                infoBean.mInfo = info;
                // mLastItem marks the final row of each group so that InfoViewHolder hides that
                // row's divider.
                infoBean.mLastItem = (j == list.size() - 1);
                result.add(infoBean);
            }
        }

        if (!expiredList.isEmpty()) {
            Bean titleBean = new Bean(Bean.kTypeTitle);
            titleBean.mTitle = "已过期";
            result.add(titleBean);

            for (int i = 0; i < expiredList.size(); i++) {
                RenewInfo info = expiredList.get(i);
                Bean infoBean = new Bean(Bean.kTypeInfo);
                infoBean.mInfo = info;
                infoBean.mLastItem = (i == expiredList.size() - 1);
                result.add(infoBean);
            }
        }

        return result;
    }

    /**
     * One row in the flat list. A title row uses only mTitle, and an info row uses mInfo and
     * mLastItem.
     */
    public static class Bean {
        /**
         * getItemViewType returns these values directly, so each type must stay between 0 and
         * kTypeCount - 1.
         */
        public static final int kTypeTitle = 0;
        public static final int kTypeInfo = 1;
        public static final int kTypeCount = 2;
        public int mType;

        public RenewInfo mInfo;
        public String mTitle;
        public boolean mLastItem;

        public Bean(int type) {
            mType = type;
        }
    }

    private class TitleViewHolder {

        private TextView mTitleView;

        public TitleViewHolder(View view) {
            mTitleView = (TextView) view.findViewById(R.id.customer_renew_title);
            view.setTag(this);
        }

        public void setBean(Bean bean) {
            mTitleView.setText(bean.mTitle);
        }
    }

    private class InfoViewHolder {

        /**
         * setBean replaces this on every bind. The click listener is set only once, in the
         * constructor, yet it always acts on the row currently shown.
         */
        private Bean mBean;

        private TextView mDateView;
        private TextView mPolicyView;
        private TextView mInsuredView;
        private TextView mPremiumView;
        private TextView mSecurityMoneyView;
        private View mDivider;

        public InfoViewHolder(View view) {
            mDateView = (TextView) view.findViewById(R.id.customer_renew_date);
            mPolicyView = (TextView) view.findViewById(R.id.customer_renew_policy);
            mInsuredView = (TextView) view.findViewById(R.id.customer_renew_insured);
            mPremiumView = (TextView) view.findViewById(R.id.customer_renew_premium);
            mSecurityMoneyView = (TextView) view.findViewById(R.id.customer_renew_security_money);
            mDivider = view.findViewById(R.id.renew_item_divider);

            view.setTag(this);

            // The listener is attached only when the view is first inflated, and recycled views
            // keep it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBean == null || mBean.mInfo == null) {
                        return;
                    }

                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("CUid", mCustomer.Uid);
                    param.put("motid", mBean.mInfo.motid);

                    // An errorCode below zero is treated as a network failure. Any other value
                    // except 1 is shown as a code, and 1 opens the returned url in WebActivity.
                    CustomerManager.getInstance().getCustomerURL("xubaoMot", param, new CustomerManager.ICustomerGetURLCallback() {
                        @Override
                        public void onGetURL(int errorCode, String url) {
                            if (errorCode < 0) {
                                Toast.makeText(mActivity.getApplicationContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            else if (errorCode != 1) {
                                Toast.makeText(mActivity.getApplicationContext(), "错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Intent intent = new Intent(mActivity, WebActivity.class);
                                intent.putExtra("hideActionBar", false);
                                intent.putExtra("title", "续保管理");
                                intent.putExtra("url", url);
                                intent.putExtra("checkHijack", true);
                                mActivity.startActivity(intent);
                            }
                        }
                    });
                }
            });
        }

        public void setBean(Bean bean) {
            mBean = bean;

            // payTime is in seconds, so it is multiplied by 1000 for Date. The date is formatted
            // in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            mDateView.setText( sdf.format(new Date(bean.mInfo.payTime * 1000L)) );
            mPolicyView.setText(bean.mInfo.policyName);
            mInsuredView.setText("被保人：" + bean.mInfo.insuredName);
            mPremiumView.setText("保费：" + Utils.moneyFormatFloat("" + bean.mInfo.premium));
            mSecurityMoneyView.setText("保额：" + Utils.moneyFormatFloat("" + bean.mInfo.securityMoney));

            // The divider is set both ways because a holder is reused across rows that may or may
            // not end a group.
            if (bean.mLastItem) {
                mDivider.setVisibility(View.GONE);
            }
            else {
                mDivider.setVisibility(View.VISIBLE);
            }
        }
    }
}
