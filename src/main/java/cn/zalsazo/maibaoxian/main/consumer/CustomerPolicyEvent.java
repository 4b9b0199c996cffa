/*
 * Event value holding the customer and policy ids, posted after one cached policy has been
 * refreshed.
 */
package cn.zalsazo.maibaoxian.main.consumer;

public class CustomerPolicyEvent {

    private String mCuid;
    private String mPid;

    public CustomerPolicyEvent(String cuid, String pid){
        mCuid = cuid;
        mPid = pid;
    }

    public String getCuid() {
        return mCuid;
    }
    public String getPid() {
        return mPid;
    }
}
