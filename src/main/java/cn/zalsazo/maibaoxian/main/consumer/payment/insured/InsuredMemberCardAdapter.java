/*
 * Backs the swipeable insured-person cards, with one card per insured name. setData copies the
 * name-to-records map and builds the card order, putting the customer's own name first. getView
 * fills a card with the number of valid policies, the yearly premium and the premium due this
 * month from PaymentCalculateHelper, an avatar and a sex and birth-date line. Taps on the three
 * figures report the card's name through OnTVClickListener, which the fragment turns into
 * navigation.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 被保人卡片 Adapter
 */
public class InsuredMemberCardAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The position of a name in this list is the card position, and getItem returns the name
     * itself.
     */
    private List<String> nameList;
    /**
     * Each list here is a copy, so the in-place sort in getView does not reorder the caller's
     * lists.
     */
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mData;
    private OnTVClickListener mListener;
    /**
     * Its CName marks the customer's own card, which is moved to the front, may show the
     * customer's head image and keeps the edit area enabled.
     */
    private ConsumerBean consumerBean;

    public InsuredMemberCardAdapter(Context context, ConsumerBean mConsumerBean) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.consumerBean = mConsumerBean;
    }

    @Override
    public int getCount() {
        // The count is 0 until setData has run; getItem relies on setData having created nameList.
        return nameList == null ? 0 : nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflated views are reused through the ViewHolder tag, so every field below is set again
        // on each bind to overwrite the previous card's values.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_insured_card, null);

            viewHolder = new ViewHolder();
            viewHolder.headerIV = (ImageView) convertView.findViewById(R.id.insured_head_img);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_insured_name);
            viewHolder.insuredInfoTv = (TextView) convertView.findViewById(R.id.tv_insured_info);
            viewHolder.policyNumTV = (TextView) convertView.findViewById(R.id.tv_protected_policy_num);
            viewHolder.yearPayedTV = (TextView) convertView.findViewById(R.id.tv_policy_year_pay);
            viewHolder.monthPayedTV = (TextView) convertView.findViewById(R.id.tv_policy_month_pay);
            viewHolder.editImg = (ImageView) convertView.findViewById(R.id.img_edit);
            viewHolder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final String name = (String) getItem(position);

        viewHolder.nameTV.setText(name);
        // getView expects every name in nameList to have a non-empty list here, because
        // list.get(0) is read further down.
        List<ConsumerInsuranceBean.InsuranceInfo> list = mData.get(name);

        int count = 0;
        for (ConsumerInsuranceBean.InsuranceInfo insuranceBean : list) {
            // A record counts as a valid policy if it is in force or its id starts with "xx_"; for
            // example, one in-force record plus one "xx_" record out of three gives 2.
            if (insuranceBean.isBaoZhangZhong() || (!TextUtils.isEmpty(insuranceBean.id) && insuranceBean.id.startsWith("xx_"))) {
                count++;
            }
        }
        String temp = count + "";
        temp = temp + "\n有效保单";
        // The range passed with color #999999 and 12 runs from the end of the number to the end of
        // the text; for a count of 12, "12\n有效保单" is styled from index 2.
        SpannableString sfs1 = Utils.convertString(temp, Color.parseColor("#999999"), 12, (count + "").length(), temp.length());
        viewHolder.policyNumTV.setText(sfs1);

        PaymentCalculateHelper helper = new PaymentCalculateHelper(list);

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0 + 1 = 1, which feeds the month figure
        // and the "N月需缴" label.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        // At most two decimals are shown and trailing zeros are dropped, so 1500.0 shows as "1500"
        // and 88.5 as "88.5".
        DecimalFormat df = new DecimalFormat("###.##");

        String year = df.format(helper.calculateYear(currentYear));

        temp = year + "\n年缴保费";
        sfs1 = Utils.convertString(temp, Color.parseColor("#999999"), 12, year.length(), temp.length());
        viewHolder.yearPayedTV.setText(sfs1);

        // The sort is done on the adapter's copy, after the yearly figure and before the monthly
        // figure and before the first record is read for its ID card.
        Collections.sort(list);

        String month = df.format(helper.calculateCurrentMonth(currentYear, currentMonth));

        temp = month + "\n" + currentMonth + "月需缴";
        sfs1 = Utils.convertString(temp, Color.parseColor("#999999"), 12, month.length(), temp.length());
        viewHolder.monthPayedTV.setText(sfs1);
        //设置头像 简介气泡
        String idCard = list.get(0).BIDCard;
        if (TextUtils.isEmpty(idCard) || !IDCardUtils.validateCard(idCard)) {
            for (int i = 0; i < list.size(); i++) {
                ConsumerInsuranceBean.InsuranceInfo info = list.get(i);
                if (!TextUtils.isEmpty(info.BIDCard) && IDCardUtils.validateCard(info.BIDCard)) {
                    idCard = info.BIDCard;
                    break;
                }
            }
        } else {
            idCard = list.get(0).BIDCard;
        }

        // The customer's own card with a head image loads that image, using a placeholder chosen
        // by sex and age, which stay empty when no ID card is known.
        if (name.equals(consumerBean.CName) && !TextUtils.isEmpty(consumerBean.HeadImg)) {
            String sex = "";
            String age = "";
            if (!TextUtils.isEmpty(idCard)) {
                sex = IDCardUtils.getSexByIdCard(idCard);
                age = IDCardUtils.getAgeByIdCard(idCard);
            }
            ImageLoaderHelper.getInstance().displayImage(consumerBean.HeadImg, viewHolder.headerIV, Utils.getResId(sex, age), Utils.getResId(sex, age));
        } else {
          if (TextUtils.isEmpty(idCard)) {
            viewHolder.headerIV.setImageResource(R.mipmap.number_touxiang_unknow);
          }
            // Every other case picks a built-in icon from the sex and age read from the ID card.
            String sex = IDCardUtils.getSexByIdCard(idCard);
            String age = IDCardUtils.getAgeByIdCard(idCard);
            Utils.setIconImg(sex, age, viewHolder.headerIV);
        }

        if (name.equals(consumerBean.CName)) {
            //被保人为客户本人
            String insuredInfo = null;
            // For the customer, sex plus birth date comes before the ID card; a date such as
            // YYYY-MM-DD is shown as YYYY.MM.DD. If neither source is usable, the text is set to
            // null and shows as empty.
            if (!TextUtils.isEmpty(consumerBean.getSex()) && !TextUtils.isEmpty(consumerBean.BirthDate)) {
                String infoBirth = consumerBean.BirthDate.replaceAll("-", ".");
                //给予优先级为性别 出生日期 然后是身份证
                insuredInfo = consumerBean.getSex() + " | " + infoBirth;
            } else {
                if (!TextUtils.isEmpty(consumerBean.IDCard) && IDCardUtils.validateCard(consumerBean.IDCard)) {
                    insuredInfo = IDCardUtils.getSexByIdCard(consumerBean.IDCard) + " | " + IDCardUtils.getBirthByIdCard(consumerBean.IDCard);
                }
            }
            viewHolder.insuredInfoTv.setText(insuredInfo);
            // Only the customer's own card keeps the edit area enabled; every other card disables
            // it.
            viewHolder.editLayout.setEnabled(true);
        } else {
            //其他被保人
            String string;
            // For other insured persons, sex and birth are shown only from a valid ID card;
            // otherwise a fixed "no detailed information" text is shown.
            if (!TextUtils.isEmpty(idCard) && IDCardUtils.validateCard(idCard)) {
                String sex = IDCardUtils.getSexByIdCard(idCard);
                String birth = IDCardUtils.getBirthByIdCard(idCard);
                string = String.format("%s | %s", sex, birth);
                viewHolder.insuredInfoTv.setText(string);
            } else {
              viewHolder.insuredInfoTv.setText("暂无详细信息");
            }
            viewHolder.editLayout.setEnabled(false);
        }

        // The listeners are set again on every bind so that a reused view reports the name of the
        // card it shows now.
        viewHolder.monthPayedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMonthPayClick(name);
                }
            }
        });
        viewHolder.yearPayedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onYearPayClick(name);
                }
            }
        });
        viewHolder.policyNumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUsePolicyClick(name);
                }
            }
        });

        return convertView;
    }

    /**
     * A null map is treated as empty. Every list is copied into the reused mData and nameList, and
     * the list views are then told to redraw.
     */
    public void setData(Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        if (mData == null) {
            mData = new HashMap<>();
        }
        mData.clear();
        for (Map.Entry<String, List<ConsumerInsuranceBean.InsuranceInfo>> entry : data.entrySet()) {
            List<ConsumerInsuranceBean.InsuranceInfo> list = entry.getValue();
            String key = entry.getKey();
            List<ConsumerInsuranceBean.InsuranceInfo> temp = new ArrayList<>();
            temp.addAll(list);
            mData.put(key, temp);
        }
        Set<String> set = mData.keySet();
        List<String> list1 = new ArrayList<>();
        list1.addAll(set);
        // Names follow HashMap key order except for the customer's name, which is moved to index
        // 0. The break right after remove and add is needed, because continuing this for-each
        // after changing list1 would throw ConcurrentModificationException.
        for (String name : list1) {
            if (name.equals(consumerBean.CName)) {
                list1.remove(name);
                list1.add(0, name);
                break;
            }
        }
        if (nameList == null) {
            nameList = new ArrayList<>();
        }
        nameList.clear();
        nameList.addAll(list1);
        notifyDataSetChanged();
    }

    public void setOnTVClickListener(OnTVClickListener listener) {
        mListener = listener;
    }

    /**
     * Each callback receives the name of the card whose figure was tapped.
     */
    public interface OnTVClickListener {
        void onMonthPayClick(String name);

        void onYearPayClick(String name);

        void onUsePolicyClick(String name);
    }

    /**
     * Holds the card's child views, which are found once when the card is inflated and then
     * reused.
     */
    private class ViewHolder {
        ImageView headerIV;
        TextView nameTV;
        TextView insuredInfoTv;
        TextView policyNumTV;
        TextView yearPayedTV;
        TextView monthPayedTV;
        ImageView editImg;
        LinearLayout editLayout;
    }
}
