package cn.zalsazo.maibaoxian.main.review;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.ReviewBean;
import cn.zalsazo.maibaoxian.utils.MD5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Findings per insured (ReviewBeanFactory) and the digest and cache of results (ReviewCache). */
public class ReviewRulesTest extends AppTest {

    private static final long DAY = 86400, NOW = System.currentTimeMillis() / 1000;

    /** A policy of the insured: status, days since start, days to end, pay type, bank cards, source marks, beneficiary, cover (tag, amount). */
    private static String policy(String insured, String status, int fromDays, int toDays, String payType, String cards,
                                 String from, String beneficiary, String tag, int amount) {
        return "{\"id\":\"" + insured + fromDays + "\",\"BInsured\":\"" + insured + "\",\"Status\":\"" + status + "\",\"StartDate\":\""
                + (NOW - fromDays * DAY) + "\",\"EndDate\":\"" + (NOW + toDays * DAY) + "\",\"BankCards\":[" + cards + "],\"FromInfo\":["
                + from + "],\"SpecilInfo\":{\"paymentInformation\":{\"payType\":\"" + payType + "\"},\"beneficiaryInformation\":{\"beneficiary\":\""
                + beneficiary + "\"}},\"Liabilitys\":[{\"shortName\":\"" + tag + "\",\"SecurityMoney\":\"" + amount
                + "\",\"LiabilityTagInfo\":[{\"name\":\"" + tag + "\"}]}]}";
    }

    private static List<String> findings(String... policies) {
        ConsumerBean customer = new Gson().fromJson("{\"Uid\":\"1\",\"CName\":\"甲\",\"Sexy\":\"1\",\"Age\":\"40\"}", ConsumerBean.class);
        ConsumerInsuranceBean bundle = policies == null ? null : new Gson().fromJson(
                "{\"insuranceBean\":{\"info\":[" + String.join(",", policies) + "]}}", ConsumerInsuranceBean.class);
        final List<String> out = new ArrayList<>();
        ReviewBeanFactory.makeReviewBeans(customer, bundle, new ReviewBeanFactory.IReviewBeanFactoryCallback() {
            @Override
            public void onMakeBean(ReviewBean bean) {
                StringBuilder b = new StringBuilder(bean.name + ":");
                for (ReviewText t : bean.texts) {
                    b.append(t.text).append("[").append(t.start).append(",").append(t.end).append("];");
                }
                out.add(b.toString());
            }

            @Override
            public void onFinish() {
                out.add("end");
            }
        });
        return out;
    }

    @Test
    public void findingsCountInForcePoliciesAndGapsBelowTheThresholds() {
        assertEquals(Arrays.asList(
                // In force: one legal beneficiary, one yearly payer without a card ("趸缴" needs none), one without a source mark.
                // Cover counts only policies longer than 360 days: critical illness 120000 of 300000.
                "甲:1张保单受益人为法定[0,2];1张保单未确定绑定银行卡是否可用[0,2];1张保单未做来源标记[0,2];重疾额度为12万，缺口大致为18万[0,0];"
                        + "医疗保障为0万，缺口大致为20万[0,0];意外保障为0万，缺口大致为100万[0,0];",
                "end"), findings(
                policy("甲", "4", 400, 10000, "年缴", "", "\"转介绍\"", "法定", "重疾", 120000),
                policy("甲", "4", 100, 200, "趸缴", "", "", "张三", "重疾", 180000),
                policy("甲", "5", 800, -400, "年缴", "", "", "法定", "重疾", 500000)));

        // Cover at the thresholds and every mark in place: no finding, so no row.
        assertEquals(Arrays.asList("end"), findings(
                policy("乙", "4", 400, 10000, "年缴", "\"6222\"", "\"网点\"", "李四", "重疾", 300000),
                policy("乙", "4", 400, 10000, "年缴", "\"6222\"", "\"网点\"", "李四", "综合意外", 1000000),
                policy("乙", "4", 400, 10000, "趸缴", "", "\"网点\"", "李四", "住院医疗最高报销", 200000)));

        // No policy data: finished without a row.
        assertEquals(Arrays.asList("end"), findings((String[]) null));
    }

    @Test
    public void digestFollowsTheVersionsAndTheCacheKeepsTheResults() {
        Map<String, Integer> versions = new TreeMap<>();
        versions.put("30002", 1);
        versions.put("30001", 2);
        assertEquals(MD5Utils.MD5("30001,2,30002,1,"), ReviewCache.abstractString(versions));
        String digest = ReviewCache.abstractString(versions);
        versions.put("30002", 2);
        assertNotEquals(digest, ReviewCache.abstractString(versions));

        assertNull(ReviewCache.readFromCache());
        ReviewBean bean = new ReviewBean();
        bean.name = "甲";
        bean.texts.add(ReviewBeanFactory.makeText("保单未做来源标记", 12));
        List<ReviewBean> beans = new ArrayList<>();
        beans.add(bean);
        ReviewCache.saveCache(new ReviewCacheData(digest, beans));
        ReviewCacheData read = ReviewCache.readFromCache();
        assertEquals(digest, read.abstractString);
        assertEquals("12张保单未做来源标记", read.reviewBeans.get(0).texts.get(0).text);
        assertEquals(3, read.reviewBeans.get(0).texts.get(0).end);
    }
}
