/*
 * Event object holding an int type, meant to carry kUpdatePolicyMsg or kUpdateRenewMsg; the
 * constructor accepts any int.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

public class UpdatePolicyDataEvent {

    public static final int kUpdatePolicyMsg = 0;
    public static final int kUpdateRenewMsg = 1;

    private int mType;

    public UpdatePolicyDataEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
