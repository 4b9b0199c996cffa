package cn.zalsazo.maibaoxian.appcommon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager over a list of fragment pages with titles. Each page is handed to onPageSet before the
 * pager is told of the change; by default it gets an arguments bundle for the data its adapter
 * hands on.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    protected final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final Map<Fragment, Long> mIds = new IdentityHashMap<>();
    private long mNextId = 0;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<? extends Fragment> fragments, List<String> titles) {
        mFragments.clear();
        mTitles.clear();
        mFragments.addAll(fragments);
        mTitles.addAll(titles);
        for (Fragment fragment : mFragments) {
            if (!mIds.containsKey(fragment)) {
                mIds.put(fragment, mNextId++);
            }
            onPageSet(fragment);
        }
        notifyDataSetChanged();
    }

    protected void onPageSet(Fragment fragment) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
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
        return index >= 0 ? index : POSITION_NONE;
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
