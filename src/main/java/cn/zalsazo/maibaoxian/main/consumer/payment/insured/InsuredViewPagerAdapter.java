package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.zalsazo.maibaoxian.appcommon.FragmentListPagerAdapter;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;

import java.io.Serializable;
import java.util.List;

/**
 * Pages of one insured person (payments, cover). notifyChanged puts the person's policies in each
 * page's arguments under "InsuredInsuranceList" and tells the pages already shown.
 */
public class InsuredViewPagerAdapter extends FragmentListPagerAdapter {

    public InsuredViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void notifyChanged(List<ConsumerInsuranceBean.InsuranceInfo> insuranceList) {
        for (Fragment fragment : mFragments) {
            fragment.getArguments().putSerializable("InsuredInsuranceList", (Serializable) insuranceList);
            if (fragment.getView() != null && fragment instanceof InsuredDetailFragment.OnInsuredChangedCallBack) {
                ((InsuredDetailFragment.OnInsuredChangedCallBack) fragment).onInsuranceListChange(insuranceList);
            }
        }
    }
}
