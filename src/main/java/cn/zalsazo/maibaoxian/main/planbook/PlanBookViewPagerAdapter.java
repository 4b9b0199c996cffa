package cn.zalsazo.maibaoxian.main.planbook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.zalsazo.maibaoxian.appcommon.FragmentListPagerAdapter;
import cn.zalsazo.maibaoxian.bean.CompanyBean;

/**
 * Plan-book pages (products, combined plans, my plan books). Each page gets the current company
 * in its arguments under "company".
 */
public class PlanBookViewPagerAdapter extends FragmentListPagerAdapter {

    private CompanyBean.Company mCurrentCompany;

    public PlanBookViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCurrentCompany(CompanyBean.Company company) {
        mCurrentCompany = company;
        for (Fragment fragment : mFragments) {
            onPageSet(fragment);
        }
    }

    @Override
    protected void onPageSet(Fragment fragment) {
        super.onPageSet(fragment);
        fragment.getArguments().putSerializable("company", mCurrentCompany);
    }
}
