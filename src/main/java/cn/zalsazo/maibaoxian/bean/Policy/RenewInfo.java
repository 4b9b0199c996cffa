package cn.zalsazo.maibaoxian.bean.Policy;

/**
 * 续保条目信息
 */
public class RenewInfo implements Comparable<RenewInfo> {
    public String policyName;
    public long payTime;
    public String insuredName;
    public boolean expired;
    public int motid;

    public double premium; //保费
    public double securityMoney; //保险金额

    @Override
    public int compareTo(RenewInfo another) {
        if (!expired && another.expired) {
            return -1;
        } else if (expired && !another.expired) {
            return 1;
        }

        if (expired && another.expired) {
            //都已过期，按过期时间降序
            return (int) (another.payTime - payTime);
        } else {
            //都在提醒期内，按提醒时间升序
            return (int) (payTime - another.payTime);
        }
    }
}
