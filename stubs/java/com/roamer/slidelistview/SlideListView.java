package com.roamer.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the swipe list library's list (com.roamer.slidelistview.SlideListView), written
 * from its callers (MessageActivity, ConsumerFragment, CustomerTakePhotoSelectCustomerActivity,
 * PersonalScheduleActivity, PersonalScheduleHistoryActivity and the SlideBaseAdapter subclasses).
 * A ListView whose rows of mode RIGHT reveal their right back view when swiped left: past half
 * the back view's width the row stays open, else it closes. One row is open at a time; a touch
 * outside its back view closes it (and does nothing else), so does a change of the data.
 * Used in layout XML without custom attributes.
 */
public class SlideListView extends ListView {

    public enum SlideMode {
        NONE, RIGHT
    }

    private static final long ANIMATION_TIME = 200;

    private final int mTouchSlop;
    private SlideBaseAdapter mSlideAdapter;
    private SlideItemView mTouched;
    private SlideItemView mOpened;
    private float mDownX, mDownY;
    private boolean mDecided, mSliding, mSwallow;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeOpened(false);
        }

        @Override
        public void onInvalidated() {
            closeOpened(false);
        }
    };

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof SlideItemView) {
                    ((SlideItemView) view).setOffset(0);
                }
                if (view == mOpened) {
                    mOpened = null;
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mSlideAdapter != null) {
            mSlideAdapter.unregisterDataSetObserver(mObserver);
        }
        mSlideAdapter = adapter instanceof SlideBaseAdapter ? (SlideBaseAdapter) adapter : null;
        if (mSlideAdapter != null) {
            mSlideAdapter.registerDataSetObserver(mObserver);
        }
        closeOpened(false);
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDecided = false;
                mSliding = false;
                mSwallow = false;
                mTouched = null;
                View row = rowAt(x, y);
                if (mOpened != null) {
                    if (row == mOpened && x >= mOpened.getRight() + mOpened.getOffset()) {
                        break; // a tap on the open row's back view
                    }
                    closeOpened(true);
                    mSwallow = true;
                    return true;
                }
                if (row instanceof SlideItemView && ((SlideItemView) row).canSlide()) {
                    mTouched = (SlideItemView) row;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) {
                    return true;
                }
                if (mSliding) {
                    float offset = Math.max(-mTouched.getSlideWidth(), Math.min(0, x - mDownX));
                    mTouched.setOffset(offset);
                    return true;
                }
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (mTouched != null && !mDecided && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDecided = true;
                    if (dx < 0 && Math.abs(dx) > Math.abs(dy)) {
                        mSliding = true;
                        mDownX = x;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mSliding) {
                    mSliding = false;
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mTouched.getOffset() < -mTouched.getSlideWidth() / 2f;
                    mTouched.animateOffset(open ? -mTouched.getSlideWidth() : 0, ANIMATION_TIME);
                    mOpened = open ? mTouched : null;
                    mTouched = null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION || mSlideAdapter == null) {
            return null;
        }
        int index = position - getHeaderViewsCount();
        if (index < 0 || index >= mSlideAdapter.getCount()
                || mSlideAdapter.getSlideModeInPosition(index) != SlideMode.RIGHT) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }

    private void closeOpened(boolean animate) {
        if (mOpened != null) {
            if (animate) {
                mOpened.animateOffset(0, ANIMATION_TIME);
            } else {
                mOpened.setOffset(0);
            }
            mOpened = null;
        }
    }
}
