package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of one insured person (payments, cover). notifyChanged puts the person's policies in each
 * page's arguments under "InsuredInsuranceList" and tells the pages already shown.
 */
public class InsuredViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public InsuredViewPagerAdapter(FragmentManager fm) {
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

    public void notifyChanged(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        for (Fragment fragment : mFragments) {
            fragment.getArguments().putSerializable("InsuredInsuranceList", (Serializable) insuranceList);
            if (fragment.getView() != null && fragment instanceof InsuredDetailFragment.OnInsuredChangedCallBack) {
                ((InsuredDetailFragment.OnInsuredChangedCallBack) fragment).onInsuranceListChange(insuranceList);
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
