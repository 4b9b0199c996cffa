/*
 * PagerAdapter that builds one stretched ImageView per drawable in mGuideImages up front and
 * serves those same views as its pages. Tapping the last page ends the guide. It checks the cached
 * uid, aid and skey, opens the login screen if any is missing or the main screen otherwise, and
 * then finishes the hosting activity.
 */
package cn.zalsazo.maibaoxian.startup;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页 adapter
 *
 */
public class GuidePageAdapter extends PagerAdapter {
    /**
     * This array is empty, so the pager has no pages and no click listener is set.
     */
    private int[] mGuideImages = {};
    private List<ImageView> mImageViewList = new ArrayList<>();

    public GuidePageAdapter(final Activity activity) {
        for (int i : mGuideImages) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(i);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViewList.add(imageView);
        }
        // Without images there is no last page to attach the listener to.
        if (mImageViewList.isEmpty()) {
            return;
        }
        mImageViewList.get(mImageViewList.size() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = CacheUtils.getString("current_uid");
                String aid = CacheUtils.getString("current_aid");
                String skey = CacheUtils.getString("current_skey");
                Intent intent;
                if (isEmpty(uid, aid, skey)) {
                    intent = new Intent(activity, LoginActivity.class);
                } else {
                    intent = new Intent(activity, MainActivity.class);
                }
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    private boolean isEmpty(String... strings) {
        // Returns true as soon as any argument is null or empty. With no arguments it stays false.
        boolean result = false;
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return mImageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity is the match.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are kept in mImageViewList, so a destroyed page is only detached and can be added
        // again later.
        container.removeView(mImageViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mImageViewList.get(position));
        return mImageViewList.get(position);
    }
}
