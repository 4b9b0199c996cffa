/*
 * Carries a customer change kind, one of the four kCustomer constants, together with a status
 * code.
 */
package cn.zalsazo.maibaoxian.main.consumer;

public class CustomerEvent {

    public  static  final  int kCustomerUpdate=1;
    public  static  final  int kCustomerAdd=2;
    public  static  final  int kCustomerRemove=3;
    public  static  final  int kCustomerEdit=4;
    /**
     * The constructor does not check that this is one of the kCustomer values.
     */
    private int mType;
    private int mStatus;

    public CustomerEvent(int type, int status) {
        this.mType = type;
        this.mStatus = status;
    }

    public int getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }
}
