package com.markmao.pulltorefresh.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's list (com.markmao.pulltorefresh.widget.XListView),
 * written from its caller ReviewAllFragment. Pulling down at the top of the list opens the header
 * (getHeader()); released past the header's height it enters the refreshing state, stays open
 * and calls IXListViewListener.onRefresh() until stopRefresh(). setDisabled(true) ignores pulls.
 * The footer ("load more", tap calls onLoadMore()) can be hidden with setFooterViewHidden(true).
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;
    private static final long RESET_TIME = 250;

    private final XHeaderView mHeader;
    private final TextView mFooter;
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mDisabled;
    private boolean mRefreshing;
    private float mLastY = -1;
    private ValueAnimator mReset;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeader = new XHeaderView(context);
        addHeaderView(mHeader, null, false);
        mFooter = new TextView(context);
        mFooter.setText("查看更多");
        mFooter.setGravity(Gravity.CENTER);
        int pad = mHeader.getContentHeight() / 4;
        mFooter.setPadding(0, pad, 0, pad);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
        // Wrapped so that hiding the footer also frees its row height.
        LinearLayout footerRow = new LinearLayout(context);
        footerRow.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerRow, null, false);
    }

    public XHeaderView getHeader() {
        return mHeader;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        mHeader.setContentVisible(enable);
    }

    public void setFooterViewHidden(boolean hidden) {
        mFooter.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setState(XHeaderView.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (canPull() && getFirstVisiblePosition() == 0
                        && (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
                    if (mReset != null) {
                        mReset.cancel();
                    }
                    mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (deltaY / PULL_RATIO));
                    if (!mRefreshing) {
                        mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
                                ? XHeaderView.STATE_READY : XHeaderView.STATE_NORMAL);
                    }
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && mHeader.getVisibleHeight() > 0) {
                    boolean start = canPull() && !mRefreshing && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeader.getVisibleHeight() > mHeader.getContentHeight();
                    if (start) {
                        mRefreshing = true;
                        mHeader.setState(XHeaderView.STATE_REFRESHING);
                    }
                    resetHeaderHeight();
                    if (start && mListener != null) {
                        mListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        return mPullRefreshEnable && !mDisabled;
    }

    /** Animates the header to its full height while refreshing, else closes it. */
    private void resetHeaderHeight() {
        if (mReset != null) {
            mReset.cancel();
        }
        int target = mRefreshing ? mHeader.getContentHeight() : 0;
        mReset = ValueAnimator.ofInt(mHeader.getVisibleHeight(), target);
        mReset.setDuration(RESET_TIME);
        mReset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeader.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mReset.start();
    }
}
