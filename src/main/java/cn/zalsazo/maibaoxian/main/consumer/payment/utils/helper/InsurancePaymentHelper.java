/*
 * Groups and filters insurance policy records and turns their payment terms into dated payment
 * items for the current year and into a month-by-month payment view. Every method is static and
 * the class keeps no shared state. getPolicyPayDateStarToEnd is the base: it turns a policy's
 * seconds-based StartDate/EndDate and payPeriod into a millisecond pay window.
 * getPayTypeForInsurance uses that window to classify policies with no recognised pay type, and
 * the two year-expansion methods combine both to place each due date inside the current year. The
 * monthly views pass the policies to PaymentCalculateHelper and sum what its PaymentInfo entries
 * report for each month of a window sized by getShowSize.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.PaymentBean;
import cn.zalsazo.maibaoxian.bean.UserInsuranceInfo;
import cn.zalsazo.maibaoxian.utils.Constans;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurancePaymentHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private InsurancePaymentHelper() {
        // Do nothing.
    }

    /**
     * Moves the calendar to the given zero-based month while keeping the day of month, clamped to
     * that month's length. The day is first set to 1 so that changing the month cannot overflow: a
     * calendar on the 31st moved straight to a 30-day month would roll into the next month.
     * Example: day 31 and month 1 (February) in a non-leap year gives the 28th. getActualMaximum
     * is read after the month is set, so it measures the target month in the calendar's current
     * year.
     */
    private static void setMonthKeepDay(Calendar calendar, int month, int day) {
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Groups policies by their BInsured name, and each name maps to its policies in list order.
     * Policies with an empty or literal "null" name go under the "其他" key, which is added only
     * when there is at least one such policy. Null or empty input gives an empty map. HashMap
     * gives no key order, so callers must sort the keys if order matters.
     */
    public static HashMap<String, List<ConsumerInsuranceBean.InsuranceInfo>> getAllContactByInsuranceList(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        HashMap<String, List<ConsumerInsuranceBean.InsuranceInfo>> map = new HashMap<>();
        if (insuranceList == null || insuranceList.isEmpty()) {
            return map;
        }
        // The set removes duplicate names. The second pass then rescans the whole list once per
        // distinct name, so the cost grows with names times policies.
        Set<String> set = new HashSet<>();
        List<ConsumerInsuranceBean.InsuranceInfo> otherInsurance = new ArrayList<>();
        for (int i = 0; i < insuranceList.size(); i++) {
            String bInsuranceName = insuranceList.get(i).BInsured;
            if (TextUtils.isEmpty(bInsuranceName) || "null".equals(bInsuranceName)) {
                otherInsurance.add(insuranceList.get(i));
            } else {
                set.add(bInsuranceName);
            }
        }
        for (String name : set) {
            List<ConsumerInsuranceBean.InsuranceInfo> itemList = new ArrayList<>();
            for (int i = 0; i < insuranceList.size(); i++) {
                if (name.equals(insuranceList.get(i).BInsured)) {
                    itemList.add(insuranceList.get(i));
                }
            }

            map.put(name, itemList);
        }
        if (otherInsurance.size() > 0) {
            map.put("其他", otherInsurance);
        }
        return map;
    }

    /**
     * 有效保单里面,保单列表
     */
    public static HashMap<String, List<ConsumerInsuranceBean.InsuranceInfo>> getAllContactByInsuranceListAndStatus(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        // Same grouping as getAllContactByInsuranceList, but only policies whose Status is exactly
        // the string "4" take part, in both passes. All other policies are dropped, including from
        // "其他", so a name carried only by policies of other statuses gets no key.
        HashMap<String, List<ConsumerInsuranceBean.InsuranceInfo>> map = new HashMap<>();
        if (insuranceList == null || insuranceList.isEmpty()) {
            return map;
        }
        Set<String> set = new HashSet<>();
        List<ConsumerInsuranceBean.InsuranceInfo> otherInsurance = new ArrayList<>();
        for (int i = 0; i < insuranceList.size(); i++) {
            String status = insuranceList.get(i).Status;
            if ("4".equals(status)) {
                String bInsuranceName = insuranceList.get(i).BInsured;
                if (TextUtils.isEmpty(bInsuranceName) || "null".equals(bInsuranceName)) {
                    otherInsurance.add(insuranceList.get(i));
                } else {
                    set.add(bInsuranceName);
                }
            }
        }
        for (String name : set) {
            List<ConsumerInsuranceBean.InsuranceInfo> itemList = new ArrayList<>();
            for (int i = 0; i < insuranceList.size(); i++) {
                String status = insuranceList.get(i).Status;
                // The status test is repeated here because the set holds only names. A name seen
                // on one "4" policy can also appear on policies with other statuses, and those
                // must stay out of the group.
                if ("4".equals(status) && name.equals(insuranceList.get(i).BInsured)) {
                    itemList.add(insuranceList.get(i));
                }
            }

            map.put(name, itemList);
        }
        if (otherInsurance.size() > 0) {
            map.put("其他", otherInsurance);
        }
        return map;
    }

    /**
     * 求一个保单缴费的开始--结束时间
     *
     * @param insuranceBean 单个保单信息
     * @return 起始时间、终止时间
     */
    public static String[] getPolicyPayDateStarToEnd(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        // Index 0 gets the start and index 1 the end of the paying period, both as decimal strings
        // of milliseconds. SpecilInfo and its paymentInformation must be non-null, or the field
        // reads throw NullPointerException.
        String[] startToEndDate = new String[2];
        String period = "";
        if (insuranceBean.SpecilInfo.paymentInformation.payPeriod != null) {
            period = insuranceBean.SpecilInfo.paymentInformation.payPeriod;
        }

        // StartDate holds seconds. Appending "000" multiplies by 1000 as text, so the seconds
        // string becomes the millisecond string without parsing.
        startToEndDate[0] = insuranceBean.StartDate + "000";
        String dateNum = "0";
        // Every non-digit is stripped from payPeriod, so a value made of a number and a unit keeps
        // only the number: "20年" becomes "20".
        if (!"".equals(period)) {
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(period);
            dateNum = m.replaceAll("");
        }
        // A positive period means the policy is paid for that many years. The end is StartDate
        // moved forward by periodNum calendar years; for example, period 20 gives the same day and
        // time 20 years after the start.
        if (Utils.String2Int(dateNum) > 0) {

            int periodNum = Utils.String2Int(dateNum);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Utils.String2Long(insuranceBean.StartDate) * 1000);
            calendar.add(Calendar.YEAR, periodNum);
            startToEndDate[1] = calendar.getTime().getTime() + "";
        } else {
            // With no usable period, the pay window is derived from EndDate. period1 is the number
            // of whole days between start and end, truncated by integer division.
            long end = Utils.String2Long(insuranceBean.EndDate) * 1000;
            long start = Utils.String2Long(insuranceBean.StartDate) * 1000;
            long period1 = (end - start) / (1000 * 60 * 60 * 24);
            // Terms shorter than 360 days are treated as a single payment, so the end is set equal
            // to the start.
            if (period1 < 360) {
                startToEndDate[1] = startToEndDate[0];
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(start);
                int month = calendar.get(Calendar.MONTH);
                // Adding the day count plus one moves from the start to the day after EndDate's
                // day. For example, a term ending the day before the start's anniversary ten years
                // later lands exactly on that anniversary, which is in the start's month.
                calendar.add(Calendar.DAY_OF_YEAR, (int) period1 + 1);
                int month2 = calendar.get(Calendar.MONTH);
                int period2 = month2 - month;
                // month2 - month lies between -11 and 11, so this test passes only when both
                // months are equal. In that case the term ran in whole years and the computed time
                // is used; otherwise EndDate itself, in milliseconds, is the end.
                if (period2 % 12 == 0) {
                    startToEndDate[1] = calendar.getTimeInMillis() + "";
                } else {
                    startToEndDate[1] = insuranceBean.EndDate + "000";
                }
            }
        }
        return startToEndDate;
    }

    /**
     * 获取一个保单的缴纳方式
     */
    public static String getPayTypeForInsurance(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        String payType;
        // The pay end is always computed here, but it is compared against EndDate in milliseconds
        // only when the stored type is not one of the five recognised ones.
        long payPeriodMills = Utils.String2Long(getPolicyPayDateStarToEnd(insuranceBean)[1]);
        long endDatMills = Utils.String2Long(insuranceBean.EndDate) * 1000;

        payType = insuranceBean.SpecilInfo.paymentInformation.payType;
        if (payType == null) {
            payType = "";
        }
        // The four periodic types and 趸缴 are returned exactly as stored.
        if (payType.equals("季缴") || payType.equals("年缴") || payType.equals("半年缴") || payType.equals("月缴")) {
            payType = insuranceBean.SpecilInfo.paymentInformation.payType;
        } else if (payType.equals("趸缴")) {
            payType = insuranceBean.SpecilInfo.paymentInformation.payType;
        } else {
            // A pay end within a day (86,400,000 ms) of EndDate, either side, passes. An
            // unrecognised type that fails this test is returned as it came, which is "" when
            // payType was null.
            if (payPeriodMills == endDatMills || Math.abs(payPeriodMills - endDatMills) <= 86400 * 1000) {
                payType = "续缴";
            }
        }
        return payType;
    }

    /**
     * 计算出多个保单当前时间缴纳的保费
     */
    public static String getCurrentMonthPayed(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        // Sums the CostPrice of every policy in the list, without looking at dates or pay type,
        // and returns the total as Double text. Costs "100" and "250.5" give "350.5", and a single
        // "100" gives "100.0". A null or empty list returns "0" with no decimal part, so callers
        // that compare strings must allow both forms.
        String monthPayedCount = "0";
        double countM = 0.0;
        if (insuranceList != null && !insuranceList.isEmpty()) {

            for (ConsumerInsuranceBean.InsuranceInfo bean : insuranceList) {
                double cost = Utils.string2Double(bean.SpecilInfo.paymentInformation.CostPrice);
                countM += cost;
            }
            monthPayedCount = countM + "";
        }
        return monthPayedCount;
    }

    /**
     * 将本年度已缴保单分成多份
     */
    public static List<ConsumerInsuranceBean.InsuranceInfo> getUserPolicyForYear(List<ConsumerInsuranceBean.InsuranceInfo> insurancList) {
        // Expands each policy with a positive CostPrice into one entry per due date that falls in
        // the current calendar year. Due dates are anchored on the pay end from
        // getPolicyPayDateStarToEnd: its month, day and time of day are moved into the current
        // year and then stepped by the pay type's interval. A policy with a cost that is not above
        // zero, or with an unrecognised pay type, adds nothing.
        List<ConsumerInsuranceBean.InsuranceInfo> mList = new ArrayList<>();
        if (insurancList == null || insurancList.isEmpty()) {
            return mList;
        }
        for (int i = 0; i < insurancList.size(); i++) {

            ConsumerInsuranceBean.InsuranceInfo insuranceBean = insurancList.get(i);
            double cost = Utils.string2Double(insuranceBean.SpecilInfo.paymentInformation.CostPrice);
            if (cost > 0) {
                String payType = InsurancePaymentHelper.getPayTypeForInsurance(insuranceBean);
                //保单年限里面所有的起始时间--截止时间
                String[] startToEndDate = InsurancePaymentHelper.getPolicyPayDateStarToEnd(insuranceBean);
                long policyStartData = Utils.String2Long(startToEndDate[0]);
                long policyPayEndDate = Utils.String2Long(startToEndDate[1]);
                Date currentYearStart = Utils.getCurrYearFirst();
                Date currentYearEnd = Utils.getCurrYearLast();
                long currentStartTime = currentYearStart.getTime();
                long currentEndTime = currentYearEnd.getTime();
                Calendar calender = Calendar.getInstance();
                int currentYear = calender.get(Calendar.YEAR);
                Calendar mCalender = Calendar.getInstance();
                // mCalender starts at the pay end time, so each candidate due date keeps that time
                // of day. The range checks below therefore compare exact milliseconds.
                mCalender.setTimeInMillis(policyPayEndDate);
                int month = mCalender.get(Calendar.MONTH);
                int day = mCalender.get(Calendar.DATE);
                mCalender.set(Calendar.YEAR, currentYear);
                // mCalender now sits on the pay-end day in the current year, and each branch below
                // sets only the month. In a shorter month the day is cut to that month's last day.
                mCalender.set(Calendar.DATE, day);

                if (payType == null) {
                    payType = "";
                }
                if (payType.equals("半年缴")) {
                    for (int j = 0; j < 2; j++) {
                        ConsumerInsuranceBean.InsuranceInfo bean = new ConsumerInsuranceBean.InsuranceInfo();
                        // Months are zero-based and wrap with % 12, so a pay end month index of 8
                        // gives months 8 and 2. Both months stay in the current year, which means
                        // the list is not in date order.
                        int m = (j * 6 + month) % 12;
                        setMonthKeepDay(mCalender, m, day);
                        long timeMills = mCalender.getTimeInMillis();
                        // A due date is kept only inside the pay window. When the pay end falls in
                        // the current year, this drops the dates after it: for 月缴 with a pay end
                        // in month index 8, months 9 to 11 are dropped. Dates before the policy
                        // start are dropped too.
                        if (timeMills >= policyStartData && timeMills <= policyPayEndDate) {
                            // For 半年缴 the new entry carries only Name and SpecilInfo, while the 季缴
                            // and 月缴 entries below also get StartDate and EndDate. The entry
                            // refers to the same SpecilInfo object as the source policy.
                            bean.Name = insuranceBean.Name;
                            bean.SpecilInfo = insuranceBean.SpecilInfo;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("季缴")) {
                    for (int j = 0; j < 4; j++) {
                        ConsumerInsuranceBean.InsuranceInfo bean = new ConsumerInsuranceBean.InsuranceInfo();
                        // Quarter steps: a pay end month index of 10 gives months 10, 1, 4 and 7.
                        int m = (j * 3 + month) % 12;
                        setMonthKeepDay(mCalender, m, day);
                        long timeMills = mCalender.getTimeInMillis();
                        if (timeMills >= policyStartData && timeMills <= policyPayEndDate) {

                            bean.StartDate = insuranceBean.StartDate;
                            bean.EndDate = insuranceBean.EndDate;
                            bean.Name = insuranceBean.Name;
                            bean.SpecilInfo = insuranceBean.SpecilInfo;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("月缴")) {
                    for (int j = 0; j < 12; j++) {
                        ConsumerInsuranceBean.InsuranceInfo bean = new ConsumerInsuranceBean.InsuranceInfo();
                        // Each month of the year is tried, starting from January, and the pay
                        // end's day is kept wherever the month is long enough.
                        setMonthKeepDay(mCalender, j, day);
                        long timeMills = mCalender.getTimeInMillis();
                        if (timeMills >= policyStartData && timeMills <= policyPayEndDate) {
                            bean.StartDate = insuranceBean.StartDate;
                            bean.EndDate = insuranceBean.EndDate;
                            bean.Name = insuranceBean.Name;
                            bean.SpecilInfo = insuranceBean.SpecilInfo;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("年缴")) {
                    // 年缴, 续缴 and 趸缴 add the source policy object itself, at most once, if its pay
                    // end is not before the time returned by Utils.getCurrYearFirst.
                    if (policyPayEndDate >= currentStartTime) {
                        mCalender.set(Calendar.MONTH, month);
                        mList.add(insuranceBean);
                    }
                } else if (payType.equals("续缴")) {
                    if (policyPayEndDate >= currentStartTime) {

                        SimpleDateFormat format = new SimpleDateFormat("yyyy");
                        String s = format.format(policyPayEndDate);
                        String st = format.format(policyStartData);
                        // 续缴 also needs the four-digit year of the pay end or of the start,
                        // formatted in the default time zone, to equal Constans.currentYear as
                        // text.
                        if (s.equals(Constans.currentYear) || st.equals(Constans.currentYear)) {
                            mCalender.set(Calendar.MONTH, month);
                            String date = mCalender.getTimeInMillis() / 1000 + "";
                            mList.add(insuranceBean);
                        }
                    }
                } else if (payType.equals("趸缴")) {
                    if (policyPayEndDate >= currentStartTime) {
                        mCalender.set(Calendar.MONTH, month);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                        int startYear = Integer.parseInt(simpleDateFormat.format(policyStartData));
                        mList.add(insuranceBean);
                    }
                }
            }
        }
        return mList;
    }

    /**
     * 获取家庭成员里面的有效保单
     *
     * @param type                保单分类类型
     * @return 有效保单列表
     */
    public static List<ConsumerInsuranceBean.InsuranceInfo> getInsuraceListByStatus(List<ConsumerInsuranceBean.InsuranceInfo> familyInsuranceList, String type) {
        // Keeps the policies whose Status equals type, in list order. When type is "4", a policy
        // whose id starts with "xx_" is also kept, whatever its status. A null list gives an empty
        // result. type must be non-null, since type.equals is called for every element.
        List<ConsumerInsuranceBean.InsuranceInfo> uesefulList = new ArrayList<>();
        if (familyInsuranceList == null) {
            return uesefulList;
        }
        for (int i = 0; i < familyInsuranceList.size(); i++) {
            ConsumerInsuranceBean.InsuranceInfo insurance = familyInsuranceList.get(i);
            if (type.equals(familyInsuranceList.get(i).Status)
                    || ("4".equals(type) && !TextUtils.isEmpty(insurance.id) && insurance.id.startsWith("xx_"))) {
                uesefulList.add(insurance);
            }
        }
        return uesefulList;
    }

    /**
     * 获取已缴保费的月份分布
     */
    public static List<String> getPayedMonthList(List<ConsumerInsuranceBean.InsuranceInfo> familyInsuranceList) {

        // Collects labels of the form year年month月, with no zero padding on the month, in month
        // order. A label is added for each month for which PaymentCalculateHelper.getMonthPayList,
        // given the year and a 1-based month, returns a non-empty list.
        List<String> monthList = new ArrayList<>(1);
        Calendar calender = Calendar.getInstance();
        int currentYear = calender.get(Calendar.YEAR);
        int currentMonth = calender.get(Calendar.MONTH);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, currentYear);
        // The day is set to 1 before any month change, so moving to a shorter month cannot roll
        // into the month after.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // currentMonth is zero-based, so this branch covers January through October and checks
        // only the current year. In November and December the other branch also checks January and
        // February of next year.
        if (currentMonth < 10 && currentMonth >= 0) {
            for (int i = 1; i < 13; i++) {
                PaymentCalculateHelper helper = new PaymentCalculateHelper(familyInsuranceList);
                List<ConsumerInsuranceBean.InsuranceInfo> monthInsuranceList = helper.getMonthPayList(currentYear, i);
                if (monthInsuranceList != null && monthInsuranceList.size() > 0) {
                    String month = currentYear + "年" + i + "月";
                    monthList.add(month);
                }
            }
        } else {
            for (int i = 1; i < 13; i++) {
                PaymentCalculateHelper helper = new PaymentCalculateHelper(familyInsuranceList);
                List<ConsumerInsuranceBean.InsuranceInfo> monthInsuranceList = helper.getMonthPayList(currentYear, i);
                if (monthInsuranceList != null && monthInsuranceList.size() > 0) {
                    String month = currentYear + "年" + i + "月";
                    monthList.add(month);
                }
                // The look-ahead runs once, after month 12, so next year's labels follow the
                // current year's.
                if (i == 12) {
                    for (int k = 0; k < 2; k++) {
                        // With the day fixed at 1, setting the year and month lands exactly on
                        // January or February of next year. mMonth + 1 turns the zero-based month
                        // back into the 1-based month that getMonthPayList takes.
                        calendar.set(Calendar.YEAR, currentYear + 1);
                        calendar.set(Calendar.MONTH, k);
                        int year = calendar.get(Calendar.YEAR);
                        int mMonth = calendar.get(Calendar.MONTH);
                        List<ConsumerInsuranceBean.InsuranceInfo> newYearInsuranceList = helper.getMonthPayList(year, mMonth + 1);

                        if (newYearInsuranceList != null && newYearInsuranceList.size() > 0) {
                            String month = calendar.get(Calendar.YEAR) + "年" + (k + 1) + "月";
                            monthList.add(month);
                        }
                    }
                }
            }
        }
        return monthList;
    }

    /**
     * 类别列表
     */
    public static List<String> parseCategory(Context context, String type) {

        // Reads the category/category.json asset and returns the id of each object in the array
        // stored under the key type. If the key is missing, the list is empty.
        List<String> idList = new ArrayList<>(); //id列表
        try {
            InputStream streamCategory = context.getAssets().open("category/category.json");
            String categoryJson = FileUtils.File2String(streamCategory);
            JSONObject jsonObject = new JSONObject(categoryJson);
            if (jsonObject.has(type)) {
                JSONArray array = jsonObject.getJSONArray(type);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject cJsonObject = array.getJSONObject(i);
                    String name = cJsonObject.getString("category");
                    // Entries whose category equals type are inserted at the front, each one ahead
                    // of the previous, so they end up in reverse order before the rest. For
                    // example, entries A (other category), B (type) and C (type) give C, B, A.
                    if (name.equals(type)) {
                        idList.add(0, cJsonObject.getString("id"));
                    } else {
                        idList.add(cJsonObject.getString("id"));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idList;
    }

    /**
     * 根据月份从PaymentInfo--》PaymentBean
     */
    public static Map<String, PaymentBean> loadData(List<ConsumerInsuranceBean.InsuranceInfo> familyInsuranceList) {
        // Builds one PaymentBean per month with a positive total, keyed by a year年month月 label,
        // over a window that starts in January of the current year and is sized by getShowSize.
        // Within each month, every named group from getPayInfoList becomes one UserPolicyInfo
        // holding that group's total and the number of its PaymentInfo entries that pay above
        // zero. A null group map gives an empty map, and the HashMap keys carry no order.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        Map<String, PaymentBean> map = new HashMap<>();
        PaymentCalculateHelper helper = new PaymentCalculateHelper(familyInsuranceList);
        Map<String, List<PaymentCalculateHelper.PaymentInfo>> list = helper.getPayInfoList();
        if (list == null) {
            return map;
        }

        int showSize = getShowSize();
        for (int i = 0; i < showSize; i++) {

            // i counts months from January of the current year: i = 12 is January of next year and
            // i = 13 is February.
            int year = currentYear + i / 12;
            int month = i % 12 + 1;
            String monthStr = String.format("%s年%s月", year, month);
            double count = 0;
            PaymentBean paymentBean = new PaymentBean();
            List<PaymentBean.UserPolicyInfo> userPolicyInfos = new ArrayList<>();
            for (Map.Entry<String, List<PaymentCalculateHelper.PaymentInfo>> entry : list.entrySet()) {
                String name = entry.getKey();
                List<PaymentCalculateHelper.PaymentInfo> valueList = entry.getValue();
                PaymentBean.UserPolicyInfo userPolicyInfo = null;
                if (valueList != null) {
                    double payedCount = 0.0;
                    int numSize = 0;
                    for (PaymentCalculateHelper.PaymentInfo info : valueList) {
                        double payed = info.calculateMonthPayed(year, month);
                        payedCount += payed;
                        count += payed;
                        if (payed > 0.0) {
                            numSize++;
                        }
                    }
                    // A group that pays nothing in this month gets no UserPolicyInfo.
                    if (payedCount > 0.0) {
                        userPolicyInfo = new PaymentBean.UserPolicyInfo();
                        userPolicyInfo.userName = name;
                        userPolicyInfo.policyPayment = payedCount;
                        userPolicyInfo.policyNumber = numSize;
                        userPolicyInfos.add(userPolicyInfo);
                        paymentBean.userPolicyInfos = userPolicyInfos;
                    }
                }
            }
            // Months whose total is not above zero are left out of the map entirely, so a missing
            // key means no payment.
            if (count > 0.0) {
                // Months of a later year always count as after the current month.
                paymentBean.isCurrentMonthAfter = year > currentYear || currentMonth <= month;
                paymentBean.userPolicyInfos = userPolicyInfos;
                paymentBean.paymnetOfMonth = count;
                map.put(monthStr, paymentBean);
            }
        }
        return map;
    }

    /**
     * Gives the window size in months for loadData and loadPersonPaymentData. From 1-based month
     * m, m + 2 exceeds 12 only for 11 and 12, so the size is 12 from January to October, 13 in
     * November and 14 in December. This way the window always reaches at least two months after
     * the current one.
     */
    public static int getShowSize() {
        Calendar calendars = Calendar.getInstance();
        int currentMonth = calendars.get(Calendar.MONTH) + 1;
        return currentMonth + 2 > 12 ? currentMonth + 2 : 12;
    }

    /**
     * 根据月份从PaymentInfo--》PaymentBean
     */
    public static Map<String, PaymentBean> loadPersonPaymentData(List<ConsumerInsuranceBean.InsuranceInfo> personList) {

        // Uses the same monthly window and filtering as loadData, but each PaymentInfo that pays
        // above zero becomes its own UserPolicyInfo, named after its policy's Name, with
        // policyNumber left unset. The group keys from getPayInfoList are not used.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        Map<String, PaymentBean> map = new HashMap<>();
        PaymentCalculateHelper helper = new PaymentCalculateHelper(personList);
        Map<String, List<PaymentCalculateHelper.PaymentInfo>> list = helper.getPayInfoList();
        if (list == null) {
            return map;
        }

        int showSize = getShowSize();
        for (int i = 0; i < showSize; i++) {

            int year = currentYear + i / 12;
            int month = i % 12 + 1;
            String monthStr = String.format("%s年%s月", year, month);
            double count = 0;
            PaymentBean paymentBean = new PaymentBean();
            List<PaymentBean.UserPolicyInfo> userPolicyInfos = new ArrayList<>();
            for (Map.Entry<String, List<PaymentCalculateHelper.PaymentInfo>> entry : list.entrySet()) {
                List<PaymentCalculateHelper.PaymentInfo> valueList = entry.getValue();
                if (valueList != null) {
                    for (PaymentCalculateHelper.PaymentInfo info : valueList) {
                        double payed = info.calculateMonthPayed(year, month);
                        count += payed;
                        PaymentBean.UserPolicyInfo userPolicyInfo = null;
                        if (payed > 0.0) {
                            userPolicyInfo = new PaymentBean.UserPolicyInfo();
                            userPolicyInfo.userName = info.insurance.Name;
                            userPolicyInfo.policyPayment = payed;
                            userPolicyInfos.add(userPolicyInfo);
                            paymentBean.userPolicyInfos = userPolicyInfos;
                        }
                    }
                }
            }
            if (count > 0.0) {
                paymentBean.isCurrentMonthAfter = year > currentYear || currentMonth <= month;
                paymentBean.userPolicyInfos = userPolicyInfos;
                paymentBean.paymnetOfMonth = count;
                map.put(monthStr, paymentBean);
            }
        }
        return map;
    }

    /**
     * 将本年度已缴保单分成多份
     */
    public static List<UserInsuranceInfo> getPersonalListForYear(List<ConsumerInsuranceBean.InsuranceInfo> insurancList) {
        // Performs the same expansion into current-year due dates as getUserPolicyForYear. Here,
        // though, each item is a new UserInsuranceInfo holding Name, CostPrice and the due time,
        // so 年缴, 续缴 and 趸缴 also get a fresh record rather than the source policy.
        List<UserInsuranceInfo> mList = new ArrayList<>();
        if (insurancList == null || insurancList.isEmpty()) {
            return mList;
        }
        for (int i = 0; i < insurancList.size(); i++) {
            ConsumerInsuranceBean.InsuranceInfo insuranceBean = insurancList.get(i);
            double cost = Utils.string2Double(insuranceBean.SpecilInfo.paymentInformation.CostPrice);
            if (cost > 0) {
                String payType = InsurancePaymentHelper.getPayTypeForInsurance(insuranceBean);
                //保单年限里面所有的起始时间--截止时间
                String[] startToEndDate = InsurancePaymentHelper.getPolicyPayDateStarToEnd(insuranceBean);
                long policyStartData = Utils.String2Long(startToEndDate[0]);
                long policyPayEndDate = Utils.String2Long(startToEndDate[1]);
                Date currentYearStart = Utils.getCurrYearFirst();
                Date currentYearEnd = Utils.getCurrYearLast();
                long currentStartTime = currentYearStart.getTime();
                long currentEndTime = currentYearEnd.getTime();
                Calendar calender = Calendar.getInstance();
                int currentYear = calender.get(Calendar.YEAR);
                Calendar mCalender = Calendar.getInstance();
                mCalender.setTimeInMillis(policyPayEndDate);
                int month = mCalender.get(Calendar.MONTH);
                int day = mCalender.get(Calendar.DATE);
                mCalender.set(Calendar.YEAR, currentYear);
                mCalender.set(Calendar.DATE, day);

                if (payType == null) {
                    payType = "";
                }
                if (payType.equals("半年缴")) {
                    for (int j = 0; j < 2; j++) {
                        UserInsuranceInfo bean = new UserInsuranceInfo();
                        int m = (j * 6 + month) % 12;
                        setMonthKeepDay(mCalender, m, day);
                        long timeMills = mCalender.getTimeInMillis();
                        if (timeMills >= policyStartData && timeMills <= policyPayEndDate) {
                            // The due time is stored in seconds (milliseconds divided by 1000,
                            // truncated), which matches the seconds form of the input StartDate.
                            String date = timeMills / 1000 + "";
                            bean.StartDate = date;
                            bean.Name = insuranceBean.Name;
                            bean.costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("季缴")) {
                    for (int j = 0; j < 4; j++) {
                        UserInsuranceInfo bean = new UserInsuranceInfo();
                        int m = (j * 3 + month) % 12;
                        setMonthKeepDay(mCalender, m, day);
                        long timeMills = mCalender.getTimeInMillis();
                        if (timeMills >= policyStartData && timeMills <= policyPayEndDate) {
                            String date = timeMills / 1000 + "";
                            bean.StartDate = date;
                            bean.Name = insuranceBean.Name;
                            bean.costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("月缴")) {
                    for (int j = 0; j < 12; j++) {
                        UserInsuranceInfo bean = new UserInsuranceInfo();
                        setMonthKeepDay(mCalender, j, day);
                        long timeMills = mCalender.getTimeInMillis();
                        if (timeMills >= policyStartData && timeMills <= policyPayEndDate) {
                            String date = timeMills / 1000 + "";
                            bean.StartDate = date;
                            bean.Name = insuranceBean.Name;
                            bean.costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("年缴")) {
                    // For 年缴 the single record is dated at the pay end's month and day in the
                    // current year.
                    if (policyPayEndDate >= currentStartTime) {
                        UserInsuranceInfo bean = new UserInsuranceInfo();
                        mCalender.set(Calendar.MONTH, month);
                        String date = mCalender.getTimeInMillis() / 1000 + "";
                        bean.StartDate = date;
                        bean.Name = insuranceBean.Name;
                        bean.costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
                        mList.add(bean);
                    }
                } else if (payType.equals("续缴")) {
                    if (policyPayEndDate >= currentStartTime) {
                        UserInsuranceInfo bean = new UserInsuranceInfo();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy");
                        String s = format.format(policyPayEndDate);
                        String st = format.format(policyStartData);
                        // As in getUserPolicyForYear, 續缴 is added only when the pay end's or the
                        // start's year text equals Constans.currentYear.
                        if (s.equals(Constans.currentYear) || st.equals(Constans.currentYear)) {
                            mCalender.set(Calendar.MONTH, month);
                            String date = mCalender.getTimeInMillis() / 1000 + "";
                            bean.StartDate = date;
                            bean.Name = insuranceBean.Name;
                            bean.costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
                            mList.add(bean);
                        }
                    }
                } else if (payType.equals("趸缴")) {
                    if (policyPayEndDate >= currentStartTime) {
                        UserInsuranceInfo bean = new UserInsuranceInfo();
                        mCalender.set(Calendar.MONTH, month);
                        String date = mCalender.getTimeInMillis() / 1000 + "";
                        bean.StartDate = date;
                        bean.Name = insuranceBean.Name;
                        bean.costPrice = insuranceBean.SpecilInfo.paymentInformation.CostPrice;
                        mList.add(bean);
                    }
                }
            }
        }
        return mList;
    }

}
