package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.zalsazo.maibaoxian.appcommon.FragmentListPagerAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Premium-type pages of the family protection detail. The pages can be replaced (clear then
 * setData): each page instance has its own item id, so new pages are shown instead of the
 * fragments the manager kept for the old ones.
 */
public class InsuranceViewPagerAdapter extends FragmentListPagerAdapter {

    private final Map<Fragment, Long> mIds = new IdentityHashMap<>();
    private long mNextId = 0;

    public InsuranceViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clear() {
        setData(Collections.<Fragment>emptyList(), Collections.<String>emptyList());
    }

    public void setData(List<? extends Fragment> fragments, String[] titles) {
        setData(fragments, Arrays.asList(titles));
    }

    @Override
    protected void onPageSet(Fragment fragment) {
        if (!mIds.containsKey(fragment)) {
            mIds.put(fragment, mNextId++);
        }
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(mFragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mFragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
