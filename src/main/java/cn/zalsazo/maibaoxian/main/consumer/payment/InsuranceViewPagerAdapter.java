package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Premium-type pages of the family protection detail. The pages can be replaced (clear then
 * setData): each page instance has its own item id, so new pages are shown instead of the
 * fragments the manager kept for the old ones.
 */
public class InsuranceViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final Map<Fragment, Long> mIds = new IdentityHashMap<>();
    private long mNextId = 0;

    public InsuranceViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clear() {
        mFragments.clear();
        mTitles.clear();
        notifyDataSetChanged();
    }

    public void setData(List<? extends Fragment> fragments, String[] titles) {
        mFragments.clear();
        mTitles.clear();
        mFragments.addAll(fragments);
        mTitles.addAll(Arrays.asList(titles));
        for (Fragment fragment : mFragments) {
            if (!mIds.containsKey(fragment)) {
                mIds.put(fragment, mNextId++);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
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

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < mTitles.size() ? mTitles.get(position) : null;
    }
}
