package cn.zalsazo.maibaoxian.main.planbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalsazo.maibaoxian.bean.CompanyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan-book pages (products, combined plans, my plan books). Each page gets the current company
 * in its arguments under "company".
 */
public class PlanBookViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private CompanyBean.Company mCurrentCompany;

    public PlanBookViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCurrentCompany(CompanyBean.Company company) {
        mCurrentCompany = company;
        for (Fragment fragment : mFragments) {
            putCompany(fragment);
        }
    }

    public void setData(List<Fragment> fragments, List<String> titles) {
        mFragments.clear();
        mTitles.clear();
        mFragments.addAll(fragments);
        mTitles.addAll(titles);
        for (Fragment fragment : mFragments) {
            putCompany(fragment);
        }
        notifyDataSetChanged();
    }

    private void putCompany(Fragment fragment) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fragment.getArguments().putSerializable("company", mCurrentCompany);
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
