package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.zalsazo.maibaoxian.appcommon.FragmentListPagerAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Premium-type pages of the family protection detail. The pages can be replaced (clear then
 * setData): the base adapter gives each page instance its own item id, so new pages are shown
 * instead of the fragments the manager kept for the old ones.
 */
public class InsuranceViewPagerAdapter extends FragmentListPagerAdapter {

    public InsuranceViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clear() {
        setData(Collections.<Fragment>emptyList(), Collections.<String>emptyList());
    }

    public void setData(List<? extends Fragment> fragments, String[] titles) {
        setData(fragments, Arrays.asList(titles));
    }
}
