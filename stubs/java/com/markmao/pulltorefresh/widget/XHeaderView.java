package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's list header (returned by XListView.getHeader()),
 * written from its caller ReviewAllFragment: a hint line, with a spinner while refreshing, whose
 * visible height follows the pull. States: 0 pull to refresh, 1 release to refresh,
 * 2 refreshing; each state has its own title, settable with setTitleForState.
 */
public class XHeaderView extends LinearLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_REFRESHING = 2;

    private final String[] mTitles = {"下拉刷新", "松开刷新", "正在刷新..."};
    private final LinearLayout mBox;
    private final LinearLayout mContent;
    private final ProgressBar mProgress;
    private final TextView mHint;
    private final int mContentHeight;
    private int mState = STATE_NORMAL;

    XHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The list measures a header of height 0 as wrap_content, so the visible height is set on
        // an inner box instead; the hint line sits at its bottom.
        mBox = new LinearLayout(context);
        mBox.setOrientation(VERTICAL);
        mBox.setGravity(Gravity.BOTTOM);
        addView(mBox, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mContent = new LinearLayout(context);
        mContent.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        mHint = new TextView(context);
        mHint.setText(mTitles[STATE_NORMAL]);
        mHint.setPadding(mContentHeight / 6, 0, 0, 0);
        mContent.addView(mProgress);
        mContent.addView(mHint);
        mBox.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
    }

    public void setTitleForState(String title, int state) {
        mTitles[state] = title;
        if (state == mState) {
            mHint.setText(title);
        }
    }

    void setState(int state) {
        mState = state;
        mHint.setText(mTitles[state]);
        mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
    }

    int getState() {
        return mState;
    }

    void setContentVisible(boolean visible) {
        mContent.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    int getContentHeight() {
        return mContentHeight;
    }

    int getVisibleHeight() {
        return mBox.getLayoutParams().height;
    }

    void setVisibleHeight(int height) {
        mBox.getLayoutParams().height = Math.max(0, height);
        mBox.requestLayout();
    }
}
