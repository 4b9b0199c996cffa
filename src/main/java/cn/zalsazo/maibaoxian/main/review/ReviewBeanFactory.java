/*
 * Turns one customer's policy data into ReviewBeans, at most one per insured person named in the
 * policies, each listing the issues found. For every person it counts in-force policies with a
 * legal beneficiary, an unconfirmed bank card or no source mark. It also sums critical illness,
 * medical and accident cover with PremiumCalculateHelper. A line is added for each count above
 * zero and each cover below its fixed target. Beans with at least one line go to onMakeBean, each
 * after a 500 ms sleep, and onFinish follows, so the call blocks its thread for the whole run.
 */
package cn.zalsazo.maibaoxian.main.review;

import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.ReviewBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PremiumCalculateHelper;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.List;
import java.util.Map;

public class ReviewBeanFactory {

    public interface IReviewBeanFactoryCallback {
        void onMakeBean(ReviewBean bean);
        void onFinish();
    }

    public static void makeReviewBeans(ConsumerBean customer, ConsumerInsuranceBean customerPolicy,
                                       IReviewBeanFactoryCallback callback) {
        // Without policy info there is nothing to review, but onFinish still fires so the caller
        // moves on to its next customer.
        if (customerPolicy == null || customerPolicy.insuranceBean == null || customerPolicy.insuranceBean.info == null) {
            callback.onFinish();
            return;
        }

        // Keys are insured names and become bean names.
        Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> map =
                ConsumerInsuranceBean.parseInsuranceMap(customerPolicy.insuranceBean.info);

        for (Map.Entry<String, List<ConsumerInsuranceBean.InsuranceInfo>> entry : map.entrySet()) {
            ReviewBean bean = new ReviewBean();
            String name = entry.getKey();
            bean.name = name;
            bean.uid = customer.Uid;
            bean.sample = customer.IsExample == 1;

            List<ConsumerInsuranceBean.InsuranceInfo> policies = entry.getValue();
            String sex = "";
            String age = "";
            // Only the insured person who is the customer gets profile data and the head image.
            // Age falls back to the birth date, then age and sex fall back to a valid ID card.
            if (name.equals(customer.CName)) {
                sex = customer.getSex();
                age = customer.Age;
                if (Utils.isEmpty(age) && !Utils.isEmpty(customer.BirthDate)) {
                    age = IDCardUtils.getAgeByBirthDate(customer.BirthDate);
                }
                if ((Utils.isEmpty(age) || Utils.isEmpty(sex))
                        && IDCardUtils.validateCard(customer.IDCard)) {
                    if (Utils.isEmpty(age)) {
                        age = IDCardUtils.getAgeByIdCard(customer.IDCard);
                    }
                    if (Utils.isEmpty(sex)) {
                        sex = IDCardUtils.getSexByIdCard(customer.IDCard);
                    }
                }
                bean.imageURL = customer.HeadImg;
            }

            int legalBeneficiarys = 0;
            int unknownFinancials = 0;
            int noSources = 0;
            PremiumCalculateHelper.CommonPremium criticalIllness = new PremiumCalculateHelper.StrickenPremium();
            PremiumCalculateHelper.CommonPremium medical = new PremiumCalculateHelper.MedicalPremium();
            PremiumCalculateHelper.CommonPremium accident = new PremiumCalculateHelper.AccidentPremium();
            for (ConsumerInsuranceBean.InsuranceInfo policy : policies) {
                // Only in-force policies are counted and analysed; the ID card lookup below still
                // runs for every policy.
                if (policy.isBaoZhangZhong()) {
                    if (policy.isLegalBeneficiary()) {
                        legalBeneficiarys++;
                    }
                    String payType = policy.SpecilInfo.paymentInformation.payType;
                    // A regular-payment policy with no bank card is counted; single-premium
                    // policies and an empty pay type are not.
                    if (!Utils.isEmpty(payType) && !payType.equals("趸缴")) {
                        if (isEmpty(policy.BankCards)) {
                            unknownFinancials++;
                        }
                    }
                    if (isEmpty(policy.FromInfo)) {
                        noSources++;
                    }
                    if (policy.shouldAnalyze()) {
                        criticalIllness.calculate(policy);
                        medical.calculate(policy);
                        accident.calculate(policy);
                    }
                }
                // Once sex and age are both known, later policies skip the ID card lookup.
                // Otherwise each valid insured ID card fills whichever value is still missing.
                if (!Utils.isEmpty(sex) && !Utils.isEmpty(age)) continue;
                if (IDCardUtils.validateCard(policy.BIDCard)) {
                    if (Utils.isEmpty(sex)) {
                        sex = IDCardUtils.getSexByIdCard(policy.BIDCard);
                    }
                    if (Utils.isEmpty(age)) {
                        age = IDCardUtils.getAgeByIdCard(policy.BIDCard);
                    }
                }
            }

            bean.sex = sex;
            bean.age = age;

            if (legalBeneficiarys > 0) {
                bean.texts.add(makeText("保单受益人为法定", legalBeneficiarys));
            }
            if (unknownFinancials > 0) {
                bean.texts.add(makeText("保单未确定绑定银行卡是否可用", unknownFinancials));
            }
            if (noSources > 0) {
                bean.texts.add(makeText("保单未做来源标记", noSources));
            }

            float criticalIllnessAmount = 0;
            float medicalAmount = 0;
            float accidentAmount = 0;
            // All three totals parse in one try, so a failure leaves that total and every later
            // one at zero. For example, if the critical illness total fails, medical and accident
            // also read as zero.
            try {
                criticalIllnessAmount = Float.parseFloat(criticalIllness.getTotal());
                medicalAmount = Float.parseFloat(medical.getTotal());
                accidentAmount = Float.parseFloat(accident.getTotal());
            } catch (Exception ignored) {}

            // The gap is the target minus the cover: 120000 of critical illness cover against
            // 300000 gives a gap of 180000. The targets are 300000, 200000 and 1000000 for the
            // three kinds.
            if (criticalIllnessAmount < 300000.0F) {
                String message = String.format("重疾额度为%s，缺口大致为%s",
                        Utils.moneyInTenK(criticalIllnessAmount),
                        Utils.moneyInTenK(300000.0F - criticalIllnessAmount));
                bean.texts.add(makeText(message, name));
            }
            if (medicalAmount < 200000.0F) {
                String message = String.format("医疗保障为%s，缺口大致为%s",
                        Utils.moneyInTenK(medicalAmount),
                        Utils.moneyInTenK(200000.0F - medicalAmount));
                bean.texts.add(makeText(message, name));
            }
            if (accidentAmount < 1E06F) {
                String message = String.format("意外保障为%s，缺口大致为%s",
                        Utils.moneyInTenK(accidentAmount),
                        Utils.moneyInTenK(1E06F - accidentAmount));
                bean.texts.add(makeText(message, name));
            }

            // People with no issue lines produce no bean.
            if (!bean.texts.isEmpty()) {
                try {
                    // Blocks the calling thread for half a second before each delivered bean.
                    Thread.sleep(500);
                } catch (Exception ignored) {}
                callback.onMakeBean(bean);
            }
        }

        callback.onFinish();
    }

    /**
     * Builds a line whose highlight range is empty, 0 to 0.
     */
    public static ReviewText makeText(String text, String newName) {
        return new ReviewText(text, 0, 0);
    }

    /**
     * Prefixes the count and its unit and highlights that prefix: 3 gives a two-character prefix,
     * so the range is 0 to 2, and 12 gives 0 to 3.
     */
    public static ReviewText makeText(String text, int number) {
        String prefix = number + "张";
        return new ReviewText(prefix + text, 0, prefix.length());
    }

    /**
     * Null and zero-length arrays both count as empty.
     */
    private static boolean isEmpty(String[] items) {
        return items == null || items.length == 0;
    }

}
