package cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.bean.PaymentBean;
import cn.zalsazo.maibaoxian.bean.UserInsuranceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the payment and cover helpers (PaymentCalculateHelper, InsurancePaymentHelper, PremiumCalculateHelper) and category.json. */
public class PaymentRulesTest extends AppTest {

    private static final int Y = Calendar.getInstance().get(Calendar.YEAR);

    /** Epoch seconds of a local date. */
    private static String at(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    private static InsuranceInfo policy(String insured, String status, String payType, String period, String cost,
                                        String start, String end, String liabilities) {
        String json = "{\"id\":\"" + insured + status + payType + start + "\",\"Name\":\"P" + payType + "\",\"BInsured\":\"" + insured
                + "\",\"Status\":\"" + status + "\",\"StartDate\":\"" + start + "\",\"EndDate\":\"" + end + "\",\"SecurityMoney\":\"777\","
                + "\"SpecilInfo\":{\"paymentInformation\":{\"payType\":\"" + payType + "\",\"payPeriod\":\"" + period + "\",\"CostPrice\":\""
                + cost + "\"}},\"Liabilitys\":[" + liabilities + "]}";
        return new Gson().fromJson(json, InsuranceInfo.class);
    }

    private static String liability(String shortName, String money, String tagId, String tag) {
        return "{\"shortName\":\"" + shortName + "\",\"SecurityMoney\":\"" + money + "\",\"LiabilityTagInfo\":[{\"id\":\"" + tagId
                + "\",\"name\":\"" + tag + "\"}]}";
    }

    private static PaymentCalculateHelper pay(InsuranceInfo... list) {
        return new PaymentCalculateHelper(Arrays.asList(list));
    }

    @Test
    public void paySchedulesByPayType() {
        InsuranceInfo yearly = policy("张三", "4", "年缴", "20年", "1000", at(2018, 3, 15), at(2080, 1, 1), "");
        PaymentCalculateHelper h = pay(yearly);
        assertEquals(0, h.calculateYear(2017), 0);
        assertEquals(1000, h.calculateYear(2038), 0);
        assertEquals(0, h.calculateYear(2039), 0);
        assertEquals(1000, h.calculateMonth(2018, 3), 0);
        assertEquals(0, h.calculateMonth(2017, 3), 0);
        assertEquals(0, h.calculateCurrentMonth(2018, 3), 0);   // start month is not a renewal
        assertEquals(1000, h.calculateCurrentMonth(2019, 3), 0);
        assertEquals(Collections.singletonList(yearly), h.getCurrentMonthPayList(2019, 3));

        assertEquals(1200, pay(policy("a", "4", "月缴", "", "100", at(2024, 1, 10), at(2025, 1, 10), "")).calculateYear(2024), 0);
        PaymentCalculateHelper quarterly = pay(policy("a", "4", "季缴", "5", "300", at(2024, 11, 5), at(2030, 1, 1), ""));
        assertEquals(300, quarterly.calculateYear(2024), 0);
        assertEquals(1200, quarterly.calculateYear(2025), 0);
        assertEquals(300, quarterly.calculateMonth(2025, 2), 0);
        assertEquals(0, quarterly.calculateMonth(2025, 3), 0);

        // No pay type and whole-year cover: paid again at renewal (续缴), in its start and end years.
        InsuranceInfo renewed = policy("a", "4", "", "", "50", at(2024, 6, 1), at(2025, 5, 31), "");
        assertEquals("续缴", PaymentCalculateHelper.getPayTypeForInsurance(renewed));
        assertEquals(50, pay(renewed).calculateYear(2025), 0);
        assertEquals(50, pay(renewed).calculateMonth(2025, 6), 0);
        assertEquals(0, pay(renewed).calculateMonth(2025, 5), 0);
        assertEquals("趸缴", PaymentCalculateHelper.getPayTypeForInsurance(policy("a", "4", "趸缴", "1", "9", at(2024, 6, 1), at(2025, 6, 1), "")));

        // Cover not in whole years: no pay end here (never in period), the end date in InsurancePaymentHelper.
        InsuranceInfo odd = policy("a", "4", "终身", "", "70", at(2018, 3, 1), at(2019, 3, 31), "");
        assertNull(PaymentCalculateHelper.getPolicyPayDateStarToEnd(odd)[1]);
        assertEquals(odd.EndDate + "000", InsurancePaymentHelper.getPolicyPayDateStarToEnd(odd)[1]);
        assertEquals(0, pay(odd).calculateMonth(2018, 3), 0);

        // Nothing to pay: no schedule, zero sums; a free policy keeps its insured with no entries.
        assertNull(new PaymentCalculateHelper(null).getPayInfoList());
        assertEquals(0, new PaymentCalculateHelper(Collections.<InsuranceInfo>emptyList()).calculateYear(Y), 0);
        assertTrue(pay(policy("免", "4", "年缴", "1", "0", at(2024, 1, 1), at(2025, 1, 1), "")).getPayInfoList().get("免").isEmpty());
    }

    @Test
    public void groupingStatusFiltersAndMonthMaps() {
        InsuranceInfo a = policy("张三", "4", "年缴", "20年", "1000", at(Y - 1, 3, 15), at(Y + 30, 1, 1), "");
        InsuranceInfo c = policy("李四", "4", "季缴", "5", "300", at(Y - 2, 11, 5), at(Y + 10, 1, 1), "");
        InsuranceInfo noName = policy("", "4", "年缴", "", "10", at(Y, 1, 1), at(Y + 1, 1, 1), "");
        InsuranceInfo lapsed = policy("王五", "5", "年缴", "", "10", at(Y - 3, 1, 1), at(Y - 2, 1, 1), "");
        InsuranceInfo pending = policy("王五", "0", "", "", "", "", "", "");
        pending.id = "xx_1";

        assertEquals(new HashSet<>(Arrays.asList("张三", "其他")),
                InsurancePaymentHelper.getAllContactByInsuranceList(Arrays.asList(a, noName)).keySet());
        // In-force policies only; one without an insured goes under 其他 alone.
        Map<String, List<InsuranceInfo>> inForce = InsurancePaymentHelper.getAllContactByInsuranceListAndStatus(Arrays.asList(a, noName, lapsed));
        assertEquals(new HashSet<>(Arrays.asList("张三", "其他")), inForce.keySet());
        assertEquals(Collections.singletonList(noName), inForce.get("其他"));
        assertEquals(Arrays.asList(a, pending), InsurancePaymentHelper.getInsuraceListByStatus(Arrays.asList(a, lapsed, pending), "4"));
        assertEquals(Collections.singletonList(lapsed), InsurancePaymentHelper.getInsuraceListByStatus(Arrays.asList(a, lapsed, pending), "5"));

        // This year's installments: the 年缴 policy once, the 季缴 one four times.
        assertEquals(5, InsurancePaymentHelper.getUserPolicyForYear(Arrays.asList(a, c)).size());
        assertTrue(InsurancePaymentHelper.getPayedMonthList(Arrays.asList(a)).contains(Y + "年3月"));

        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(month >= 11 ? month + 2 : 12, InsurancePaymentHelper.getShowSize());
        Map<String, PaymentBean> months = InsurancePaymentHelper.loadData(Arrays.asList(a, c));
        PaymentBean march = months.get(Y + "年3月");
        assertEquals(1000, march.paymnetOfMonth, 0);
        assertEquals("张三", march.userPolicyInfos.get(0).userName);
        assertEquals(1, march.userPolicyInfos.get(0).policyNumber);
        assertEquals(300, months.get(Y + "年2月").paymnetOfMonth, 0);
        assertEquals(month <= 3, march.isCurrentMonthAfter);
        assertEquals("P年缴", InsurancePaymentHelper.loadPersonPaymentData(Arrays.asList(a)).get(Y + "年3月").userPolicyInfos.get(0).userName);
        // No policies: empty month maps.
        assertTrue(InsurancePaymentHelper.loadData(Collections.<InsuranceInfo>emptyList()).isEmpty());
        assertTrue(InsurancePaymentHelper.loadPersonPaymentData(null).isEmpty());
    }

    @Test
    public void monthlyPolicyDueOnThe31stPaysOnceInEachMonth() {
        InsuranceInfo monthly = policy("张三", "4", "月缴", "10", "100", at(Y - 1, 1, 31), at(Y + 20, 1, 1), "");
        List<UserInsuranceInfo> year = InsurancePaymentHelper.getPersonalListForYear(Collections.singletonList(monthly));
        assertEquals(12, year.size());
        assertEquals(at(Y, 3, 0), year.get(1).StartDate);   // day 0 of March: February's last day
        assertEquals(at(Y, 3, 31), year.get(2).StartDate);
        assertEquals(at(Y, 4, 30), year.get(3).StartDate);
    }

    @Test
    public void coverTotalsByCategoryAndCategoryFile() {
        assertEquals(Arrays.asList("101", "102", "103"), InsurancePaymentHelper.parseCategory(app(), "养老"));
        assertTrue(InsurancePaymentHelper.parseCategory(app(), "重疾").isEmpty());

        PremiumCalculateHelper.StrickenPremium stricken = new PremiumCalculateHelper.StrickenPremium();
        assertEquals("0", stricken.getTotal());
        stricken.calculate(policy("张三", "4", "年缴", "", "1", "", "", liability("重疾", "300000", "1", "重疾") + ","
                + liability("轻症", "90000", "5", "轻症重疾") + "," + liability("癌症", "100000", "6", "癌症")));
        assertEquals("300000.0", stricken.getTotal());   // MAX over the items
        assertTrue(!stricken.getResult().containsKey("癌症"));   // cancer not looked at once a critical illness matched

        PremiumCalculateHelper.DeadPremium dead = new PremiumCalculateHelper.DeadPremium();
        InsuranceInfo life = policy("张三", "4", "年缴", "", "1", "", "", liability("身故", "1234.56", "7", "身故"));
        dead.calculate(life);
        dead.calculate(life);
        assertEquals("2469.12", dead.getTotal());   // ADD, decimals kept

        InsuranceInfo medical = policy("李四", "4", "年缴", "", "1", "", "", liability("住院医疗最高报销", "2000000", "2", "医疗"));
        InsuranceInfo pension = policy("李四", "4", "年缴", "", "1", "", "", liability("养老金", "8000", "101", "养老") + ","
                + liability("年金", "9000", "102", "年金"));
        InsuranceInfo other = policy("", "4", "年缴", "", "1", "", "", "");
        InsuranceInfo lapsed = policy("张三", "5", "年缴", "", "1", "", "", liability("重疾", "100", "1", "重疾"));
        PremiumCalculateHelper h = new PremiumCalculateHelper(Arrays.asList(
                policy("张三", "4", "年缴", "", "1", "", "", liability("重疾", "300000", "1", "重疾")), life, medical, pension, other, lapsed));
        Map<String, String> totals = h.toKeyValue();
        assertEquals("300000.0", totals.get("重疾"));
        assertEquals("2000000.0", totals.get("医疗"));
        assertEquals("0.0", totals.get("意外"));
        assertEquals("1234.56", totals.get("身价"));
        assertEquals("9000.0", totals.get("养老"));   // the larger 养老 liability
        assertEquals("777.0", totals.get("其他"));    // counted once, under 其他
        assertEquals(new HashSet<>(Arrays.asList("张三", "李四", "其他")), h.get("其他").keySet());
    }
}
