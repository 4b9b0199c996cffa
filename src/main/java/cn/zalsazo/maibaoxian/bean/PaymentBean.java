/*
 * Holds a month's payment total, an after-current-month flag, and per-user policy counts and
 * payments.
 */
package cn.zalsazo.maibaoxian.bean;

import java.util.List;

public class PaymentBean {
    public double paymnetOfMonth;
    public boolean isCurrentMonthAfter;
    public List<UserPolicyInfo> userPolicyInfos;
    
    public static class UserPolicyInfo {
        public String userName;
        public int policyNumber;
        public double policyPayment;
    }
}
