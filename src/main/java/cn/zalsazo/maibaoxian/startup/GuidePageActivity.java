/*
 * Shows the guide screens: a white status bar and a ViewPager filled by GuidePageAdapter, which
 * also handles leaving the guide. Its click and foreground hooks do nothing.
 */
package cn.zalsazo.maibaoxian.startup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

public class GuidePageActivity extends BaseActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void enterIntoForeground() {

    }

    @Override
    public void onInitViews() {
        mViewPager = (ViewPager)findViewById(R.id.guide_page_vp);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setStatusBarTintColor(Color.WHITE);
        // mViewPager is set in onInitViews, so that hook must have run before this one.
        mViewPager.setAdapter(new GuidePageAdapter(this));
    }
}
