package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages of the payment detail (premium summary, payments). notifyChanged puts the policy map in
 * each page's arguments under PaymentDetailActivity.PAYMENT_INSURANCE_LIST and tells the pages
 * already shown.
 */
public class PaymentViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public PaymentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Fragment> fragments, List<String> titles) {
        mFragments.clear();
        mTitles.clear();
        mFragments.addAll(fragments);
        mTitles.addAll(titles);
        for (Fragment fragment : mFragments) {
            if (fragment.getArguments() == null) {
                fragment.setArguments(new Bundle());
            }
        }
        notifyDataSetChanged();
    }

    public void notifyChanged(Map<String, List<InsuranceInfo>> insuranceMap) {
        for (Fragment fragment : mFragments) {
            fragment.getArguments().putSerializable(PaymentDetailActivity.PAYMENT_INSURANCE_LIST, (Serializable) insuranceMap);
            if (fragment.getView() != null && fragment instanceof PaymentDetailActivity.OnInsuranceChangedCallBack) {
                ((PaymentDetailActivity.OnInsuranceChangedCallBack) fragment).onInsuranceListChange(insuranceMap);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < mTitles.size() ? mTitles.get(position) : null;
    }
}
