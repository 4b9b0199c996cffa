/*
 * Holds one liability entry for an insurance product. compareTo orders entries by descending
 * numeric SecurityMoney. Two entries are equal only when both id and Pid match, and hashCode is
 * built from the same two fields, so instances behave consistently as hash set members and map
 * keys.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.List;

public class LiabilityBean implements Comparable {
    public String Pid;
    public String companyName;
    public String SecurityMoney;
    public String liability;
    public String id;
    public List<String> tags;
    public String productName;
    public String shortName;
    public String productFrom;
    public int priority = 0;

    @Override
    public int compareTo(Object o) {
        int result = 0;
        if (o instanceof LiabilityBean) {
            LiabilityBean liabilityBean = (LiabilityBean) o;
            // Subtracts this amount from the other's, so the larger SecurityMoney sorts first.
            // With this at 500 and the other at 200, left is -300 and the result is -1. An
            // argument that is not a LiabilityBean compares as 0.
            double left = Utils.string2Double(liabilityBean.SecurityMoney) - Utils.string2Double(SecurityMoney);
            if (left > 0) {
                result = 1;
            } else if (left < 0) {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        LiabilityBean liabilityBean = (LiabilityBean) o;
        if (!TextUtils.equals(id, liabilityBean.id) || !TextUtils.equals(Pid, liabilityBean.Pid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((Pid == null) ? 0 : Pid.hashCode());
        return result;
    }
}
