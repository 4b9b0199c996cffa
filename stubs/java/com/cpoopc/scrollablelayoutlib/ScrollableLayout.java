package com.cpoopc.scrollablelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Stand-in for the scrollable-header library's layout (com.cpoopc.scrollablelayoutlib
 * .ScrollableLayout), written from its callers (ConsumerDetailActivity,
 * FamilyProtectedDetailActivity). A vertical LinearLayout whose first child is a header: it is
 * laid out taller by the header's height (a match_parent last child fills the rest), and a vertical drag first scrolls the whole layout
 * until the header is gone (upwards) or, once the inner scrollable view of the helper's current
 * container is at its top, until the header is back (downwards); otherwise the drag goes to the
 * children. OnScrollListener hears every change of the layout's scroll (0..header height).
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private OnScrollListener mListener;
    private VelocityTracker mVelocity;
    private int mMaxY;
    private float mDownX, mDownY, mLastY;
    private boolean mVertical, mDragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header != null && header.getVisibility() != GONE) {
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            mMaxY = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        } else {
            mMaxY = 0;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View last = getChildAt(getChildCount() - 1);
        if (getChildCount() > 1 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                && last.getVisibility() != GONE && last.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
            // A match_parent last child fills what the others leave, so it ends at the bottom.
            LayoutParams lp = (LayoutParams) last.getLayoutParams();
            int used = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams clp = (LayoutParams) child.getLayoutParams();
                    used += child.getMeasuredHeight() + clp.topMargin + clp.bottomMargin;
                }
            }
            last.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - used), MeasureSpec.EXACTLY));
        }
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(mMaxY, y));
        int old = getScrollY();
        super.scrollTo(x, y);
        if (y != old && mListener != null) {
            mListener.onScroll(y, mMaxY);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mVertical = false;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (mLastY - y);
                mLastY = y;
                if (!mVertical && Math.abs(y - mDownY) > mTouchSlop && Math.abs(y - mDownY) > Math.abs(x - mDownX)) {
                    mVertical = true;
                }
                if (mVertical) {
                    int scrollY = getScrollY();
                    boolean take = (dy > 0 && scrollY < mMaxY) || (dy < 0 && scrollY > 0 && mHelper.isTop());
                    if (take) {
                        if (!mDragging) {
                            mDragging = true;
                            sendToChildren(ev, MotionEvent.ACTION_CANCEL);
                        }
                        scrollBy(0, dy);
                        return true;
                    }
                    if (mDragging) {
                        // The header reached its end: the children take the rest of the drag.
                        mDragging = false;
                        sendToChildren(ev, MotionEvent.ACTION_DOWN);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = mDragging;
                mDragging = false;
                mVelocity.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) -mVelocity.getYVelocity();
                mVelocity.recycle();
                mVelocity = null;
                if (dragged) {
                    if (Math.abs(velocity) > mMinFling && (velocity > 0 || mHelper.isTop())) {
                        mScroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, mMaxY);
                        postInvalidateOnAnimation();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void sendToChildren(MotionEvent ev, int action) {
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(action);
        super.dispatchTouchEvent(e);
        e.recycle();
    }
}
