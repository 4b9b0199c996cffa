/*
 * Holds the fixed codes and labels for policies: integer state and type codes, text labels for
 * payment schedules and premium kinds, and a helper that lists the premium kinds in order.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

public class POLICY {

    /**
     * Codes are not in flow order: unfinished or failed states take negative values, and ALL at
     * -100 lies well apart from every other state code so it cannot equal one.
     */
    public static class State {
        public static final int APPLY = 0; //申请核保
        public static final int UNREGISTER_COMMIT = -1; //待录入
        public static final int OBLIGATIONS = 1; //待支付
        public static final int PAYED = 2; //待保司核保
        public static final int INSURED = 3; //已成交
        public static final int PROTECTING = 4; //保险服务中
        public static final int TIMEOUT = 5; //已过保障期
        public static final int ABOLISHED = 6; //已作废
        public static final int WAIT_RENEW = 7; //待续保
        public static final int NEED_RENEW = 8; //待发起续保
        public static final int WAIT_SENSITIZE = 9; //待下发信息单
        public static final int HAS_INSURED = 10; //已投保
        public static final int FAILED = -2;
        public static final int ALL = -100;
        public static final int MANUAL = -3; //需手核
    }

    /**
     * Type codes run from 0 to 5 with no gaps.
     */
    public static class Type {
        public static final int TYPE_COMMON = 0;
        public static final int TYPE_PERSONAL_CAR = 1;
        public static final int TYPE_COMPANY_CAR = 2;
        public static final int TYPE_LONG_LIFE = 3;
        public static final int TYPE_COMPULSORY_INSURANCE = 4; //车险
        public static final int TYPE_COMPANY_TRANS_PRO = 5; //企财险
    }

    /**
     * These are text labels rather than numeric codes, so any comparison with them depends on the
     * exact characters.
     */
    public static class PayType {
        public static final String PAY_TYPE_MONTH = "月缴";
        public static final String PAY_TYPE_YEAR = "年缴";
        public static final String PAY_TYPE_MULTI_YEAR = "续缴";
        public static final String PAY_TYPE_QUARTER = "季缴";
        public static final String PAY_TYPE_HALF_DISPOSABLE = "趸缴";
        public static final String PAY_TYPE_HALF_YEAR = "半年缴";
    }

    public static class Premium {
        public static final String PREMIUM_TYPE_STRICKEN = "重疾";
        public static final String PREMIUM_TYPE_MEDICAL = "医疗";
        public static final String PREMIUM_TYPE_ACCIDENT = "意外";
        public static final String PREMIUM_TYPE_PRICE = "身价";
        public static final String PREMIUM_TYPE_PASTURE = "养老";
        public static final String PREMIUM_TYPE_OTHER = "其他";

        /**
         * Builds a new array on each call in a fixed order, so a caller can change its copy
         * without touching the constants or other callers.
         */
        public static String[] getArray() {
            return new String[]{
                    PREMIUM_TYPE_STRICKEN,
                    PREMIUM_TYPE_MEDICAL,
                    PREMIUM_TYPE_ACCIDENT,
                    PREMIUM_TYPE_PRICE,
                    PREMIUM_TYPE_PASTURE,
                    PREMIUM_TYPE_OTHER
            };
        }
    }
}
