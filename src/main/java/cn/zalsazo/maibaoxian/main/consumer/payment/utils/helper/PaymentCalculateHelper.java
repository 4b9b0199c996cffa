/*
 * Turns a list of policies into payment schedules per group and sums the premiums due in a given
 * year or month. The constructor groups policies through InsurancePaymentHelper. For each policy
 * with a positive CostPrice, it gets a pay type from getPayTypeForInsurance and a pay end date
 * from getPolicyPayDateStarToEnd, and stores both with the start date in a PaymentInfo. The
 * instance query methods walk the map built at construction and ask each PaymentInfo whether a
 * payment falls in the requested year or month.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.base.tree.SimpleDate;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentCalculateHelper {

    private static final String TAG_DEBUG = "PaymentCalculateHelper/debug";

    /**
     * Keyed by the group names from InsurancePaymentHelper. It stays null when the constructor
     * gets a null or empty list, and every query method then returns zero or an empty list.
     */
    private Map<String, List<PaymentInfo>> mPayList;

    /**
     * Starts from the stored payType, with null turned into an empty string. It relabels the
     * policy "续缴" when the pay end date from getPolicyPayDateStarToEnd lands within one day of
     * EndDate. Both dates are compared in milliseconds, with EndDate taken as seconds times 1000.
     */
    public static String getPayTypeForInsurance(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        long payEndDate = Utils.String2Long(
                PaymentCalculateHelper.getPolicyPayDateStarToEnd(insuranceBean)[1]);
        long endSecurityDate = Utils.String2Long(insuranceBean.EndDate) * 1000;
        String payType = insuranceBean.SpecilInfo.paymentInformation.payType;
        String period = insuranceBean.SpecilInfo.paymentInformation.payPeriod;
        if (payType == null) {
            payType = "";
        }
        // Any other pay type whose payment ends with the coverage is treated as a renewal
        if (!payType.equals("季缴") && !payType.equals("年缴") && !payType.equals("半年缴")
                && !payType.equals("月缴") && (!payType.equals("趸缴") || !TextUtils.isEmpty(period))
                && !TextUtils.equals(period, "1")
                && (payEndDate == endSecurityDate
                || Math.abs(payEndDate - endSecurityDate) <= 86400 * 1000 /* 允许一天的误差 */)) {
            // The four installment types keep their label, as do "趸缴" with an empty period and a
            // period of exactly "1". The tolerance 86400 * 1000 is 86,400,000 ms, one day, which
            // still fits in an int.
            payType = "续缴";
        }
        return payType;
    }

    /**
     * Returns {start, end} as millisecond strings. The start is the StartDate seconds string with
     * "000" appended. The end comes from the digits in payPeriod when there are any, otherwise
     * from the length of the coverage, and index 1 can be left null.
     */
    public static String[] getPolicyPayDateStarToEnd(ConsumerInsuranceBean.InsuranceInfo insuranceBean) {
        String[] array = new String[2];
        String period = insuranceBean.SpecilInfo.paymentInformation.payPeriod;

        String payType = insuranceBean.SpecilInfo.paymentInformation.payType;
        array[0] = insuranceBean.StartDate + "000";
        String number = "0";
        if (!TextUtils.isEmpty(period)) {
            // Strips every non-digit character, so a period such as "20年" yields "20" and the end
            // becomes the start plus 20 years.
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(period);
            number = matcher.replaceAll("");
        }
        if (Utils.String2Int(number) > 0) {
            int intPeriod = Utils.String2Int(number);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Utils.String2Long(insuranceBean.StartDate) * 1000);
            calendar.add(Calendar.YEAR, intPeriod);
            array[1] = "" + calendar.getTime().getTime();
        } else {
            // With no usable period, the end is derived from the coverage length in whole days.
            long end = Utils.String2Long(insuranceBean.EndDate) * 1000;
            long start = Utils.String2Long(insuranceBean.StartDate) * 1000;
            long deltaDay = (end - start) / (1000 * 60 * 60 * 24);
            // With under 360 days of cover, the payment ends on its start date, so the start and
            // end fall in the same month.
            if (deltaDay < 360) {
                array[1] = array[0];
            } else {
                Calendar calendar =
                        Calendar.getInstance();
                calendar.setTimeInMillis(start);
                int month = calendar.get(Calendar.MONTH);
                // Adds one day beyond the span. For example, cover from 2020-03-01 to 2021-02-28
                // is 364 days and lands on 2021-03-01.
                calendar.add(Calendar.DAY_OF_YEAR, (int)deltaDay + 1);
                int deltaMonth = calendar.get(Calendar.MONTH) - month;
                // Month numbers here run 0..11, so this holds only when the shifted date falls in
                // the start's calendar month, as in the example above. Otherwise array[1] stays
                // null.
                if (deltaMonth % 12 == 0) {
                    array[1] = "" + calendar.getTimeInMillis();
                }
            }
        }

        return array;
    }

    /**
     * All the work is done here, once; a null or empty list leaves mPayList null.
     */
    public PaymentCalculateHelper(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        if (insuranceList != null && !insuranceList.isEmpty()) {
            calculate(insuranceList);
        }
    }

    /**
     * May return null; see mPayList.
     */
    public Map<String, List<PaymentInfo>> getPayInfoList() {
        return mPayList;
    }

    /**
     * Every group key gets a list, even when all of its policies are skipped.
     */
    private void calculate(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        mPayList = new HashMap<>();
        Map<String,List<ConsumerInsuranceBean.InsuranceInfo>> nameMap =
                InsurancePaymentHelper.getAllContactByInsuranceList(insuranceList);
        for (Map.Entry<String, List<ConsumerInsuranceBean.InsuranceInfo>> entry : nameMap.entrySet()) {
            String key = entry.getKey();
            List<ConsumerInsuranceBean.InsuranceInfo> valueList = entry.getValue();
            if (valueList == null) {
                continue;
            }
            List<PaymentInfo> paymentInfoList = new ArrayList<>();

            // Formats in the device's default time zone. The yyyyMMdd integer is split by
            // division, so 20210315 gives year 2021, month 3 and day 15, and months here run
            // 1..12.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            for (int i = 0; i < valueList.size(); i++) {
                ConsumerInsuranceBean.InsuranceInfo insuranceBean = valueList.get(i);
                // Policies whose CostPrice parses to zero or less are left out, so they never
                // appear in sums or pay lists.
                if (Utils.string2Double(insuranceBean.SpecilInfo.paymentInformation.CostPrice)
                        <= 0.00) {
                    continue;
                }
                String payType = getPayTypeForInsurance(insuranceBean);
                // 险种保费截至日期
                long payEndDate = Utils.String2Long(
                        PaymentCalculateHelper.getPolicyPayDateStarToEnd(insuranceBean)[1]);
                int temp;
                temp = Integer.parseInt(simpleDateFormat.format(
                        Utils.String2Long(insuranceBean.StartDate) * 1000));
                int startPayYear = temp / 10000;
                int startPayMonth = temp % 10000 / 100;
                int startPayDay = temp % 100;

                // The pay end date goes through the same yyyyMMdd split as the start date.
                temp = Integer.parseInt(simpleDateFormat.format(payEndDate));
                int calculateEndYear = temp / 10000;
                int calculateEndMonth = temp % 10000 / 100;
                int calculateEndDay = temp % 100;

                PaymentInfo paymentBean = new PaymentInfo();
                paymentBean.insurance = insuranceBean;
                paymentBean.payStartDate = new SimpleDate(startPayYear,
                        startPayMonth, startPayDay);
                paymentBean.payEndDate = new SimpleDate(calculateEndYear,
                        calculateEndMonth, calculateEndDay);
                paymentBean.payType = payType;
                paymentInfoList.add(paymentBean);
            }

            mPayList.put(key, paymentInfoList);
        }
    }

    /**
     * Sums calculateYearPayed over every PaymentInfo in every group, and returns 0 when nothing
     * was built.
     */
    public double calculateYear(int year) {
        double count = 0;
        if (mPayList != null) {
            for (Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if (list != null) {
                    for (PaymentInfo info : list) {
                        count += info.calculateYearPayed(year);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Sums calculateMonthPayed for the month over every PaymentInfo in every group.
     */
    public double calculateMonth(int year, int month) {
        double count = 0;
        if (mPayList != null) {
            for (Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if (list != null) {
                    for (PaymentInfo info : list) {
                        count += info.calculateMonthPayed(year, month);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Works like calculateMonth but skips policies whose start falls in the queried month. A
     * policy's payment in the month it starts is left out, so only later installments count.
     */
    public double calculateCurrentMonth(int year, int month) {
        double count = 0;
        if (mPayList != null) {
            for (Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if (list != null) {
                    for (PaymentInfo info : list) {
                        if (!info.isPolicyStartMonth(year, month)) {
                            count += info.calculateMonthPayed(year, month);
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts the policies for which calculateCurrentMonth would add a non-zero amount.
     */
    public int getCurrentMonthRenewCount(int year, int month) {
        int count = 0;
        if (mPayList != null) {
            for (Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if (list != null) {
                    for (PaymentInfo info : list) {
                        if (!info.isPolicyStartMonth(year, month)
                                && info.calculateMonthPayed(year, month) > 0) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Collects the insurance of each PaymentInfo that has a payment due in the month, including
     * policies that start in that month.
     */
    public List<ConsumerInsuranceBean.InsuranceInfo> getMonthPayList(int year, int month) {
        List<ConsumerInsuranceBean.InsuranceInfo> resultList = new ArrayList<>();
        if (mPayList != null) {
            for (Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if (list != null) {
                    for (PaymentInfo info : list) {
                        if (info.calculateMonthPayed(year, month) > 0) {
                            resultList.add(info.insurance);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Same as getMonthPayList, but leaves out policies that start in the queried month.
     */
    public List<ConsumerInsuranceBean.InsuranceInfo> getCurrentMonthPayList(int year, int month) {
        List<ConsumerInsuranceBean.InsuranceInfo> resultList = new ArrayList<>();
        if (mPayList != null) {
            for (Map.Entry<String, List<PaymentInfo>> entry : mPayList.entrySet()) {
                List<PaymentInfo> list = entry.getValue();
                if (list != null) {
                    for (PaymentInfo info : list) {
                        if (info.calculateMonthPayed(year, month) > 0
                                && !info.isPolicyStartMonth(year, month)) {
                            resultList.add(info.insurance);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Holds one policy's schedule, with start and end dates compared at month precision, and the
     * pay type label from getPayTypeForInsurance.
     */
    public static class PaymentInfo {

        public ConsumerInsuranceBean.InsuranceInfo insurance;
        public SimpleDate payStartDate;
        public SimpleDate payEndDate;
        public String payType;

        /**
         * An inclusive test at month level that ignores the day. With a start of 2020-03 and an
         * end of 2025-03, 2025-03 is inside and 2025-04 is not.
         */
        public boolean isInPayPeriod(int year, int month) {
            boolean isAfterCurrent = false, isBeforeEnd = false;
            if (year == payStartDate.mYear) {
                if (month >= payStartDate.mMonth) {
                    isAfterCurrent = true;
                }
            } else if (year > payStartDate.mYear) {
                isAfterCurrent = true;
            }

            if (year == payEndDate.mYear) {
                if (month <= payEndDate.mMonth) {
                    isBeforeEnd = true;
                }
            } else if (year < payEndDate.mYear) {
                isBeforeEnd = true;
            }

            return isAfterCurrent && isBeforeEnd;
        }

        public boolean isPolicyStartMonth(int year, int month) {
            return year == payStartDate.mYear && month == payStartDate.mMonth;
        }

        /**
         * The amount of one installment, read from CostPrice; 0 when no insurance is attached.
         */
        public double getPayed() {
            return insurance != null
                    ? Utils.string2Double(insurance.SpecilInfo.paymentInformation.CostPrice)
                    : 0.00;
        }

        /**
         * The monthly and quarterly branches count installments falling in the year. "年缴" and "趸缴"
         * check only that the year lies between the start year and the end year. "续缴" counts only
         * in the start or end year.
         */
        public double calculateYearPayed(int year) {
            double count = 0.00;
            double pay = getPayed();
            if (!TextUtils.isEmpty(payType)) {
                if (payType.equals("月缴")) {
                    // For example, with a start of 2021-03 and an end of 2031-03, the year 2021
                    // counts months 3..12, which is ten payments.
                    int payTimes = 0;
                    for (int i = 1; i < 13; i++) {
                        if (isInPayPeriod(year, i)) {
                            payTimes++;
                        }
                    }
                    count = payTimes * pay;
                } else if (payType.equals("季缴")) {
                    // Visits the four quarterly months in the start month's cycle; a start month
                    // of 5 checks months 5, 8, 11 and 2 of the queried year.
                    int startMonth = payStartDate.mMonth;

                    int payTimes = 0;
                    for (int i = 0; i < 4; i++) {
                        if (isInPayPeriod(year, startMonth)) {

                            payTimes++;
                        }
                        // months run 1..12
                        startMonth = (startMonth + 2) % 12 + 1;
                    }
                    count = payTimes * pay;
                } else if (payType.equals("半年缴")) {
                    int startMonth = payStartDate.mMonth;

                    int payTimes = 0;
                    for (int i = 0; i < 2; i++) {
                        if (isInPayPeriod(year, startMonth)) {

                            payTimes++;
                        }
                        // Advances six months while staying in 1..12, so 8 becomes (8 + 5) % 12 +
                        // 1 = 2.
                        startMonth = (startMonth + 5) % 12 + 1;
                    }
                    count = payTimes * pay;
                } else if (payType.equals("年缴")) {
                    // For example, a start in 2020 and an end in 2025 give one payment in each
                    // year from 2020 to 2025, six in all.
                    if (year <= payEndDate.mYear && year >= payStartDate.mYear) {
                        count = pay;

                    }
                } else if (payType.equals("趸缴")) {
                    if (payEndDate.mYear >= year && year >= payStartDate.mYear) {
                        count = pay;

                    }
                } else if (payType.equals("续缴")) {
                    if (payStartDate.mYear == year || payEndDate.mYear == year) {
                        count = pay;

                    }
                }
            }
            return count;
        }

        /**
         * First requires the month to lie in the pay period, then checks whether it is one of the
         * pay type's due months, counted from the start month.
         */
        public double calculateMonthPayed(int year, int month) {
            double pay = getPayed();

            double count = 0.00;
            if (isInPayPeriod(year, month)) {
                if (!TextUtils.isEmpty(payType)) {
                    if (payType.equals("月缴")) {
                        count = pay;
                    } else if (payType.equals("季缴")) {
                        // Adding 12 keeps the difference non-negative. A start month of 11 and
                        // month 2 give (2 - 11 + 12) % 3 = 0, so month 2 is a due month.
                        if ((month - payStartDate.mMonth + 12) % 3 == 0) {
                            count = pay;
                        }
                    } else if (payType.equals("半年缴")) {
                        if ((month - payStartDate.mMonth + 12) % 6 == 0) {
                            count = pay;
                        }
                    } else if (payType.equals("年缴")) {
                        // Annual payment falls once a year, in the start month.
                        if (month == payStartDate.mMonth) {
                            count = pay;
                        }
                    } else if (payType.equals("趸缴")) {
                        if (month == payStartDate.mMonth && payEndDate.mYear >= year) {
                            count = pay;
                        }
                    } else if (payType.equals("续缴")) {
                        // A renewal pays in the start month, and only in the start year or the end
                        // year.
                        if ((payStartDate.mYear == year || payEndDate.mYear == year)
                                && month == payStartDate.mMonth) {
                            count = pay;
                        }
                    }
                }
            }
            return count;
        }

        public List<String> getPayDateList(int year) {
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(payType)) {
                if (payType.equals("月缴")) {
                    for (int i = 1; i < 13; i++) {
                        if (isInPayPeriod(year, i)) {
                        }
                    }
                } else if (payType.equals("季缴")) {
                    int startMonth = payStartDate.mMonth;

                    for (int i = 0; i < 4; i++) {
                        if (isInPayPeriod(year, startMonth)) {
                        }
                        startMonth = (startMonth + 3) % 12;
                    }
                } else if (payType.equals("半年缴")) {
                    int startMonth = payStartDate.mMonth;

                    for (int i = 0; i < 2; i++) {
                        if (isInPayPeriod(year, startMonth)) {
                        }
                        startMonth = (startMonth + 6) % 12;
                    }
                } else if (payType.equals("年缴")) {
                    if (year <= payEndDate.mYear) {
                    }
                } else if (payType.equals("趸缴")) {
                    if (("" + payStartDate.mYear).equals(year)) {
                    }
                } else if (payType.equals("续缴")) {
                    if (payStartDate.mYear != year && payEndDate.mYear == year) {
                    }
                }
            }
            return list;
        }
    }
}
