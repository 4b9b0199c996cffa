/*
 * Feeds a ListView of policy cards, one row per insurance item. setData passes a copy of the items
 * to a ConsumerInsuranceBean helper chosen by type and keeps the list it returns. getView reuses
 * or inflates a row, gets the row kind from SpecilType through getItemViewType, and lets
 * ChildHolder fill the row. ChildHolder.loadData sets the policy number, company, name and a
 * status stamp looked up through InsuranceLabelHelper, then calls one loader per kind to fill up
 * to six detail lines. The shared coloringString and timeStamp2String helpers supply the "无"
 * fallback for empty values and the date text.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.policycard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.detail.InsuranceLabelHelper;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PolicyCardAdapter extends BaseAdapter {

    /**
     * Replaced as a whole by setData; until then it is null, which getCount reports as zero rows.
     */
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceInfoList;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;

    /**
     * Internal row kinds, set by getItemViewType and dispatched in ChildHolder.loadData; their
     * numbers differ from the SpecilType codes they come from.
     */
    public static final int TYPE_COMMON = 0;//普通险
    public static final int TYPE_LONG_TERM = 1;//长期险

    public static final int TYPE_PERSONAL_CAR = 2;//个人车险
    public static final int TYPE_PERSONAL_TRANS_PRO = 3;//个人货运（运输险）

    public static final int TYPE_COMPANY_CAR = 4;//公司车险
    public static final int TYPE_COMPANY_TRANS_PRO = 5;//公司货运（运输险）
    public static final int TYPE_SIMPLE = 6;//两个字段

    public PolicyCardAdapter(Activity activity) {
        this.mActivity = activity;
        mLayoutInflater = LayoutInflater.from(this.mActivity);
    }

    @Override
    public int getCount() {
        if (mInsuranceInfoList == null) {
            return 0;
        } else {
            return mInsuranceInfoList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mInsuranceInfoList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Maps the SpecilType string to a row kind: "0" common, "1" personal car, "2" company car, "3"
     * long-term, "4" personal transport, "5" company transport. Any other value, including null,
     * keeps the initial 0 and renders as a common policy.
     */
    @Override
    public int getItemViewType(int position) {
        ConsumerInsuranceBean.InsuranceInfo entity = (ConsumerInsuranceBean.InsuranceInfo) getItem(position);
        int mType = 0;
        if (TextUtils.equals("0", entity.SpecilType)) {
            //普通险
            mType = TYPE_COMMON;
        } else if (TextUtils.equals("1", entity.SpecilType)) {
            //个人车险
            mType = TYPE_PERSONAL_CAR;
        } else if (TextUtils.equals("2", entity.SpecilType)) {
            //公司车险
            mType = TYPE_COMPANY_CAR;
        } else if (TextUtils.equals("3", entity.SpecilType)) {
            //长期险
            mType = TYPE_LONG_TERM;
        } else if (TextUtils.equals("4", entity.SpecilType)) {
            //个人运输险
            mType = TYPE_PERSONAL_TRANS_PRO;
        } else if (TextUtils.equals("5", entity.SpecilType)) {
            //公司运输险
            mType = TYPE_COMPANY_TRANS_PRO;
        }
        return mType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row through the holder stored in its tag, or else inflates a new one.
     * Every call rebinds all fields, because the row may have shown a different policy or kind
     * before.
     */
    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        ChildHolder mChildHolder = null;
        if (rowView != null) {
            mChildHolder = (ChildHolder) rowView.getTag();
        } else {
            rowView = mLayoutInflater.inflate(R.layout.item_policy_card, null);
            mChildHolder = new ChildHolder(rowView);
        }
        ConsumerInsuranceBean.InsuranceInfo insuranceBean = (ConsumerInsuranceBean.InsuranceInfo) getItem(position);
        int tempType = getItemViewType(position);
        mChildHolder.loadData(insuranceBean, tempType);
        // Compared against the list size so that only the final row gets the rounded bottom.
        mChildHolder.setLastItem(position + 1 == mInsuranceInfoList.size());
        return rowView;
    }

    /**
     * Looks up the row's views once and stores itself as the row tag, which getView reads back on
     * reuse. Each loader sets the visibility of the lines it uses, since one holder may serve
     * different policy kinds in turn.
     */
    private class ChildHolder {
        View diver;
        LinearLayout layout;//保险信息中的不规则高度 childLayout
        TextView numberTv;//保单号text
        TextView companyTv;//保单通知的保险公司 text
        TextView nameTv;//保单险种 文本text
        TextView detailTv01;//详情文本 1
        TextView detailTv02;//详情文本 2
        TextView detailTv03;
        TextView detailTv04;
        TextView detailTv05;
        TextView detailTv06;
        View bottomLine;

        LinearLayout mExipredTip;

        ImageView mStatus;

        public ChildHolder(View rowView) {
            this.diver = rowView.findViewById(R.id.policy_insurance_item_diver);
            this.layout = (LinearLayout) rowView.findViewById(R.id.policy_insurance_layout);
            this.numberTv = (TextView) rowView.findViewById(R.id.policy_insurance_item_number_tv);
            this.companyTv = (TextView) rowView.findViewById(R.id.policy_insurance_item_company_tv);
            this.nameTv = (TextView) rowView.findViewById(R.id.policy_insurance_item_name_tv);

            this.detailTv01 = (TextView) rowView.findViewById(R.id.policy_insurance_item_detail_01_tv);
            this.detailTv02 = (TextView) rowView.findViewById(R.id.policy_insurance_item_detail_02_tv);
            this.detailTv03 = (TextView) rowView.findViewById(R.id.policy_insurance_item_detail_03_tv);
            this.detailTv04 = (TextView) rowView.findViewById(R.id.policy_insurance_item_detail_04_tv);
            this.detailTv05 = (TextView) rowView.findViewById(R.id.policy_insurance_item_detail_05_tv);
            this.detailTv06 = (TextView) rowView.findViewById(R.id.policy_insurance_item_detail_06_tv);

            this.mStatus = (ImageView) rowView.findViewById(R.id.policy_insurance_item_status);

            this.mExipredTip = (LinearLayout) rowView.findViewById(R.id.expired_policy_tip);

            this.bottomLine = rowView.findViewById(R.id.policy_detail_insurance_child_diver_line);

            rowView.setTag(this);
        }

        /**
         * Order: header texts and status stamp first, then a non-null SpecilInfo is ensured, then
         * the kind-specific loader runs, and last the expiry tip is reset.
         */
        private void loadData(ConsumerInsuranceBean.InsuranceInfo insuranceInfo, int entityType) {
            numberTv.setText(String.format("保单号：%s", insuranceInfo.BXGSid));
            companyTv.setText(insuranceInfo.Company);
            final String settlementStatus = insuranceInfo.Status;

            // 保單狀態隱藏與顯示
            mStatus.setVisibility(View.VISIBLE);

            InsuranceLabelHelper.getHelper().isContainsValues("保障中", settlementStatus);
            Object objectTag = mStatus.getTag();
            if (objectTag != null) {
                objectTag.toString();
            }

            // 以 xx_ 开头的保单直接显示保障中
            if (insuranceInfo.id.startsWith("xx_")) {
                // Ids with the xx_ prefix skip the status lookup and always show the in-force
                // stamp, tagged "0".
                mStatus.setImageResource(R.mipmap.signet_baozhangzhong);
                mStatus.setTag("0");
            } else {
                // Labels are tested in this order, so a status code listed under several labels
                // takes the first match. The tag records the shown stamp as "0" to "4". An
                // unmatched status makes the stamp INVISIBLE, so it keeps its space in the layout.
                if (isLabelValue("保障中", settlementStatus)) {
                    mStatus.setImageResource(R.mipmap.signet_baozhangzhong);
                    mStatus.setTag("0");
                } else if (isLabelValue("待续保", settlementStatus)) {
                    mStatus.setImageResource(R.mipmap.signet_daixubao);
                    mStatus.setTag("1");
                } else if (isLabelValue("待生效", settlementStatus)) {
                    mStatus.setImageResource(R.mipmap.signet_daishengxiao);
                    mStatus.setTag("2");
                } else if (isLabelValue("已失效", settlementStatus)) {
                    mStatus.setImageResource(R.mipmap.signet_yishixiao);
                    mStatus.setTag("3");
                } else if (isLabelValue("投保失败", settlementStatus)) {
                    mStatus.setImageResource(R.mipmap.signet_toubaoshibai);
                    mStatus.setTag("4");
                } else{
                    mStatus.setVisibility(View.INVISIBLE);
                }
            }
            //产品信息实例化
            if (insuranceInfo.SpecilInfo == null) {
                // Gives the loaders a SpecilInfo to read. It is stored on the bean itself, so the
                // list item keeps it for later binds.
                insuranceInfo.SpecilInfo = new ConsumerInsuranceBean.SpecilInfo();
            }
            final String insuranceName = insuranceInfo.Name;
            nameTv.setText(insuranceName);

            // 根据保险类型 加载数据
            switch (entityType) {
                case TYPE_COMMON:
                    //普通险
                    loadCommonData(insuranceInfo);
                    break;
                case TYPE_PERSONAL_CAR:
                    //个人车险
                    loadCarData(insuranceInfo);
                    break;
                case TYPE_COMPANY_CAR:
                    //公司车险
                    loadCarData(insuranceInfo);
                    break;
                case TYPE_LONG_TERM:
                    //长期险
                    loadLongTermData(insuranceInfo);
                    break;
                case TYPE_PERSONAL_TRANS_PRO:
                    //个人运输险
                    loadTranProData(insuranceInfo);
                    break;
                case TYPE_COMPANY_TRANS_PRO:
                    //公司运输险
                    loadTranProData(insuranceInfo);
                    break;
                case TYPE_SIMPLE:
                    loadSimpleData(insuranceInfo);
                    break;
            }
            setupExipredTip(insuranceInfo);
        }

        /**
         * Hides the expiry tip and the divider for every item; the passed info is not read.
         */
        private void setupExipredTip(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
            mExipredTip.setVisibility(View.GONE);
            diver.setVisibility(View.GONE);
        }

        /**
         * Both branches set the line and the background because rows are recycled. The final row
         * drops its bottom line and takes a rounded-bottom drawable; the other rows get a plain
         * white background.
         */
        private void setLastItem(boolean flag){
            if(flag){
                bottomLine.setVisibility(View.GONE);
                Drawable drawable = AndroidUtils.getDrawable(mActivity, R.drawable.corner_bottom_radius);
                AndroidUtils.setBackground(layout, drawable);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(Color.WHITE);
            }
        }

        /**
         * 只显示保険的二個字段
         */
        private void loadSimpleData(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
            // Hides every detail line except the first, which shows the total sum unless it
            // formats to "0.00".
            detailTv02.setVisibility(View.GONE);
            detailTv03.setVisibility(View.GONE);
            detailTv04.setVisibility(View.GONE);
            detailTv05.setVisibility(View.GONE);
            detailTv06.setVisibility(View.GONE);

            if (TextUtils.equals(Utils.moneyFormat(insuranceInfo.SecurityMoney), "0.00")) {
                detailTv01.setVisibility(View.GONE);
            } else {
                detailTv01.setVisibility(View.VISIBLE);
                coloringString(detailTv01, String.format("总保额：%s", getSecurityMoney(insuranceInfo)), 3);
            }

        }

        /**
         * Appends CurrencyString to the formatted amount for any CurrencyType other than "0", null
         * included.
         */
        private String getSecurityMoney(ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
            String securityMoney = Utils.moneyFormat(insuranceInfo.SecurityMoney);
            if (!TextUtils.equals(insuranceInfo.CurrencyType, "0")) {
                securityMoney += (insuranceInfo.CurrencyString);
            }
            return securityMoney;
        }

        /**
         * 隐藏投保人显示
         */
        private void checkToubaoRen(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
            // TextUtils.equals is null-safe, so two null names count as equal and also hide the
            // line.
            boolean case1 = TextUtils.equals(insuranceBean.Applicant, insuranceBean.BInsured);
            boolean case2 = TextUtils.isEmpty(insuranceBean.Applicant);
            if (case1 || case2) { // 相同的时候 或者 没有投保人的时候隐藏
                detailTv02.setVisibility(View.GONE);
            } else {
                detailTv02.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 普通险数据加载
         *
         * @param insurance
         */
        private void loadCommonData(ConsumerInsuranceBean.InsuranceInfo insurance) {
            detailTv05.setVisibility(View.GONE);
            detailTv04.setVisibility(View.GONE);
            // Sets the applicant line's visibility before its text is written below; the text is
            // filled even when the line is hidden.
            checkToubaoRen(insurance);
            ConsumerInsuranceBean.InsuranceInfo insuranceBean = insurance;
            // A sum that formats to "0.00" hides the line instead of showing zero.
            if (TextUtils.equals(Utils.moneyFormat(insurance.SecurityMoney), "0.00")) {
                detailTv01.setVisibility(View.GONE);
            } else {
                detailTv01.setVisibility(View.VISIBLE);
                coloringString(detailTv01, String.format("总保额：%s", getSecurityMoney(insuranceBean)), 3);
            }
            coloringString(detailTv02, String.format("投保人：%s", insuranceBean.Applicant), 3);
            coloringString(detailTv03, String.format("被保人：%s", insuranceBean.BInsured), 3);
            periodOfValidity(detailTv06, insurance);
        }

        /**
         * 长期险数据加载
         */
        private void loadLongTermData(ConsumerInsuranceBean.InsuranceInfo insurance) {
            checkToubaoRen(insurance);
            // Forced visible because a reused holder may have had these lines hidden by the common
            // or car loaders.
            detailTv04.setVisibility(View.VISIBLE);
            detailTv05.setVisibility(View.VISIBLE);
            ConsumerInsuranceBean.InsuranceInfo insuranceBean = insurance;

            //总保额
            if (TextUtils.equals(Utils.moneyFormat(insurance.SecurityMoney), "0.00")) {
                detailTv01.setVisibility(View.GONE);
            } else {
                detailTv01.setVisibility(View.VISIBLE);
                coloringString(detailTv01, String.format("总保额：%s", getSecurityMoney(insuranceBean)), 3);
            }
            //投保人
            coloringString(detailTv02, String.format("投保人：%s", insuranceBean.Applicant), 3);
            //被保人
            coloringString(detailTv03, String.format("被保人：%s", insuranceBean.BInsured), 3);
            //保费
            coloringString(detailTv04, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
            //缴费
            final String payTime;
            // Period text: empty becomes "无", a value that already contains 年 is kept, and a bare
            // number such as "20" becomes "20年".
            if (TextUtils.isEmpty(insuranceBean.SpecilInfo.paymentInformation.payPeriod)) {
                payTime = "无";
            } else if (insuranceBean.SpecilInfo.paymentInformation.payPeriod.contains("年")) {
                payTime = insuranceBean.SpecilInfo.paymentInformation.payPeriod;
            } else {
                payTime = insuranceBean.SpecilInfo.paymentInformation.payPeriod + "年";
            }
            // Start 4 matches the five-character prefix 缴费期间：, so an empty value gets "无" from
            // coloringString.
            coloringString(detailTv05, String.format("缴费期间：%s", payTime), 4);
            //有效期
            periodOfValidity(detailTv06, insurance);
        }

        /**
         * 车险数据加载
         *
         * @param insurance
         */
        private void loadCarData(ConsumerInsuranceBean.InsuranceInfo insurance) {
            detailTv05.setVisibility(View.GONE);
            detailTv04.setVisibility(View.GONE);
            detailTv01.setVisibility(View.VISIBLE);
            detailTv02.setVisibility(View.VISIBLE);
            ConsumerInsuranceBean.InsuranceInfo insuranceBean = insurance;
            //车牌号
            coloringString(detailTv01, String.format("车牌号：%s", insuranceBean.SpecilInfo.vehicleInformation.carNumber), 3);
            //被保人
            coloringString(detailTv02, String.format("被保人：%s", insuranceBean.BInsured), 3);
            //保险费
            coloringString(detailTv03, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
            //有效期
            periodOfValidity(detailTv06, insurance);
        }

        /**
         * 运输险
         */
        private void loadTranProData(ConsumerInsuranceBean.InsuranceInfo insurance) {
            detailTv05.setVisibility(View.GONE);

            detailTv01.setVisibility(View.VISIBLE);
            detailTv02.setVisibility(View.VISIBLE);
            detailTv04.setVisibility(View.VISIBLE);
            ConsumerInsuranceBean.InsuranceInfo insuranceBean = insurance;
            //车牌号
            coloringString(detailTv01, String.format("车牌号：%s", insuranceBean.SpecilInfo.vehicleInformation.carNumber), 3);
            //被保人
            coloringString(detailTv02, String.format("被保人：%s", insuranceBean.BInsured), 3);
            //保险费
            coloringString(detailTv03, String.format("保险费：%s", insuranceBean.SpecilInfo.paymentInformation.CostPrice), 3);
            //车船税
            coloringString(detailTv04, String.format("车船税：%s", insuranceBean.SpecilInfo.paymentInformation.travelTax), 3);

            periodOfValidity(detailTv06, insurance);
        }

        /**
         * 保险有效期根据保险保单状态刷新
         *
         * @param textView
         * @param insuranceInfo
         */
        private void periodOfValidity(TextView textView, ConsumerInsuranceBean.InsuranceInfo insuranceInfo) {
            ConsumerInsuranceBean.InsuranceInfo insurance = insuranceInfo;
            TextView tv = textView;

            boolean isToubaoshibai = false;
            // The failed-application check runs first and returns, so a status listed under both
            // labels shows the failure text.
            List<String> codeToubaoshibai = InsuranceLabelHelper.getHelper().getLabelValuesByName("投保失败");
            for (String code : codeToubaoshibai) {
                if (TextUtils.equals(code, insurance.Status)) {
                    isToubaoshibai = true;
                    break;
                }
            }
            if (isToubaoshibai) {
                tv.setText("有效期：投保失败");
                return;
            }

            boolean isToubaozhong = false;
            // A pending-effect status shows a fixed note instead of dates.
            List<String> codeToubaozhong = InsuranceLabelHelper.getHelper().getLabelValuesByName("待生效");
            for (String code : codeToubaozhong) {
                if (TextUtils.equals(code, insurance.Status)) {
                    isToubaozhong = true;
                    break;
                }
            }
            if (isToubaozhong) {
                tv.setText("有效期：以实际承保时间为准");
                return;
            }
            // Otherwise both timestamps are formatted, and each may come back as an empty string
            // or as 终身 from timeStamp2String.
            coloringString(tv, String.format("有效期：%s至%s", timeStamp2String(insurance.StartDate), timeStamp2String(insurance.EndDate)), 3);
        }

    }

    /**
     * 根据标签名加载本地或 assets 中的图标
     *
     * @param textView
     * @param name
     */
    private void setLabelDrawable(String name, TextView textView) {
        // The icon file name is built from the label's pinyin. A file under the local data//label
        // folder is used in preference to the copy bundled in assets under label/.
        String fileName = "label_" + Utils.getPinYinByPinYin4J(name) + ".png";
        String filePath = FileUtils.getFileName("data//label", fileName);
        String filePath2;
        Bitmap bitmap;
        if (new File(filePath).exists()) {
            bitmap = Utils.getLoacalBitmap(filePath);
        } else {
            filePath2 = "label" + "/" + fileName;
            bitmap = Utils.getAssertBitmap(filePath2, mActivity);
        }
        if (bitmap != null) {
            Drawable db = new BitmapDrawable(bitmap);
            // Bounds are 17 times the screen density, a 17dp square. When no bitmap loads, the
            // TextView keeps whatever drawable it already had.
            db.setBounds(0, 0, (int) (17 * BrokerApplication.getApplication().density), (int) (17 * BrokerApplication.getApplication().density));
            textView.setCompoundDrawables(db, null, null, null);
        }
    }


    /**
     * Asks the label helper whether the given status code is among the codes listed under the
     * label name.
     */
    private boolean isLabelValue(String labelName, String labelValue) {
        return InsuranceLabelHelper.getHelper().isContainsValues(labelName, labelValue);
    }

    /**
     * 设置textView内容，内容为空时追加"无"
     *
     * @param textView
     * @param coloringStr 要显示的文字内容
     * @param start       前缀长度，等于内容末位时表示值为空
     */
    public void coloringString(TextView textView, String coloringStr, int start) {
        // Appends 无 only when the text ends right after the prefix. For "总保额：%s" with an empty
        // value the text is "总保额：", length 4, so start 3 matches; any non-empty value makes the
        // string longer and the check fails.
        if (start == coloringStr.length() - 1) {// 在后面追加一个无
            coloringStr += "无";
        }
        SpannableString databaseStr = new SpannableString(coloringStr);
        textView.setText(databaseStr);
    }

    public String timeStamp2String(String timeStamp) {
        String result = "";
        // Empty, "0" and "false" mean no date and give an empty string.
        if (TextUtils.isEmpty(timeStamp) || TextUtils.equals("0", timeStamp) || TextUtils.equals("false", timeStamp)) {
            return result;
        }

        long mTimeStamp = 0;
        try {
            // Seconds become milliseconds. An unparsable value shows as an empty string.
            mTimeStamp = Long.parseLong(timeStamp) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return result;
        }

        // Any millisecond value above this fixed cutoff shows 终身 instead of a date.
        if (mTimeStamp > 5711702400000L) {
            result = "终身";
        } else {

            // SimpleDateFormat uses the device's default time zone here.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = format.format(new Date(mTimeStamp));
        }
        return result;
    }

    /**
     * Copies the input into a fresh list, so a null input becomes an empty one. The field is then
     * replaced by the helper's result: getSecurityInsuranceList when type is 2, and
     * getStartDataInsuranceList for any other type.
     */
    public void setData(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList, int type) {
        //展示保险信息 ListView 保险信息逻辑组装
        List<ConsumerInsuranceBean.InsuranceInfo> tempList = new ArrayList<>();
        if (mInsuranceInfoList == null) {
            mInsuranceInfoList = new ArrayList<>();
        }

        if (insuranceList != null) {
            tempList.addAll(insuranceList);
        }

        // clear() empties the previously held list object before the field is pointed at the list
        // the helper returns.
        if (type == 2) {
            mInsuranceInfoList.clear();
            mInsuranceInfoList = ConsumerInsuranceBean.getSecurityInsuranceList(tempList);
        } else {
            mInsuranceInfoList.clear();
            mInsuranceInfoList = ConsumerInsuranceBean.getStartDataInsuranceList(tempList);
        }
        notifyDataSetChanged();
    }
}
