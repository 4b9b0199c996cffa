package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.zalsazo.maibaoxian.appcommon.FragmentListPagerAdapter;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Pages of the payment detail (premium summary, payments). notifyChanged puts the policy map in
 * each page's arguments under PaymentDetailActivity.PAYMENT_INSURANCE_LIST and tells the pages
 * already shown.
 */
public class PaymentViewPagerAdapter extends FragmentListPagerAdapter {

    public PaymentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void notifyChanged(Map<String, List<InsuranceInfo>> insuranceMap) {
        for (Fragment fragment : mFragments) {
            fragment.getArguments().putSerializable(PaymentDetailActivity.PAYMENT_INSURANCE_LIST, (Serializable) insuranceMap);
            if (fragment.getView() != null && fragment instanceof PaymentDetailActivity.OnInsuranceChangedCallBack) {
                ((PaymentDetailActivity.OnInsuranceChangedCallBack) fragment).onInsuranceListChange(insuranceMap);
            }
        }
    }
}
