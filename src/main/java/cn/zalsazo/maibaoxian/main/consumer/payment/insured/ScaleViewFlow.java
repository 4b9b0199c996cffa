package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Horizontal flow of cards, one per adapter item. The current card is centred at full size and its
 * neighbours peek in at both edges, scaled by the child scale, with the gap width between them.
 * A swipe or fling moves by one card; when the flow settles on another card the switch listener
 * gets that card and its position. The adapter is watched, so data changes rebuild the cards.
 */
public class ScaleViewFlow extends ViewGroup {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    private float mChildScale = 1f;
    private int mGapWidth;
    private ViewSwitchListener mListener;
    /** Position of the centred card, fractional while moving. */
    private float mPos;
    private int mCurrent;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final int mMinFling;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public ScaleViewFlow(Context context) {
        this(context, null);
    }

    public ScaleViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
    }

    /** Size of the side cards as a part of the centred card's size. */
    public void setChildScale(float scale) {
        mChildScale = scale;
        applyTransforms();
    }

    /** Space in pixels between the centred card and each neighbour. */
    public void setGapWidth(int gapWidth) {
        mGapWidth = gapWidth;
        requestLayout();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mListener = listener;
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mCurrent = initialPosition;
        mPos = initialPosition;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    private void rebuild() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, null, this));
        }
        mCurrent = Math.max(0, Math.min(count - 1, mCurrent));
        mPos = mCurrent;
        requestLayout();
    }

    private int cardWidth() {
        // The card fills the width less room for a neighbour and a gap on each side.
        return Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 4 * mGapWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, 0);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cardWidth(), MeasureSpec.EXACTLY);
        // A fixed or bounded height is the most a card may take.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = (getWidth() - cardWidth()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        applyTransforms();
    }

    /** Places every card from the current position: shifted sideways and scaled by distance. */
    private void applyTransforms() {
        float w = cardWidth();
        float step = w * (1 + mChildScale) / 2 + mGapWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float d = i - mPos;
            float scale = 1 - (1 - mChildScale) * Math.min(1, Math.abs(d));
            child.setTranslationX(d * step);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float step = cardWidth() * (1 + mChildScale) / 2 + mGapWidth;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (step > 0) {
                    mPos -= (ev.getX() - mLastX) / step;
                    mPos = Math.max(0, Math.min(getChildCount() - 1, mPos));
                    applyTransforms();
                }
                mLastX = ev.getX();
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                int target = Math.round(mPos);
                if (Math.abs(velocity) > mMinFling && target == mCurrent) {
                    target = mCurrent + (velocity < 0 ? 1 : -1);
                }
                settle(Math.max(0, Math.min(getChildCount() - 1, target)));
                return true;
        }
        return true;
    }

    private void settle(final int target) {
        mAnimator = ValueAnimator.ofFloat(mPos, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPos = (Float) animation.getAnimatedValue();
                applyTransforms();
                if (animation.getAnimatedFraction() >= 1f && target != mCurrent) {
                    mCurrent = target;
                    if (mListener != null) {
                        mListener.onSwitched(getChildAt(target), target);
                    }
                }
            }
        });
        mAnimator.start();
    }
}
