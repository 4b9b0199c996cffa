package cn.zalsazo.maibaoxian.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of strings that is dragged or flung up and down and always settles with
 * one item on the centre line. The wheel wraps around unless setNotLoop() is called.
 * <p>
 * While it moves, the scroll listener gets the index at the centre line (possibly the same index
 * several times); once it settles, the selected listener gets the final index. Both are delivered
 * through MessageHandler: 1000 = moved, 2000 = fling ended so settle, 3000 = settled.
 * <p>
 * Positions are clamped to the list in non-loop mode and wrapped in loop mode (so -1 is the last
 * item). A position set before the data is applied when the data arrives.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final int SETTLE_DURATION = 250;
    private static final int MSG_SCROLLED = 1000;
    private static final int MSG_SETTLE = 2000;
    private static final int MSG_SELECTED = 3000;

    List<String> mList = new ArrayList<>();
    OnLoopSelectedListener loopListener;
    private OnLoopScrollListener mScrollListener;

    private final MessageHandler mHandler = new MessageHandler(this);
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFling;
    private final int mMaxFling;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mLoop = true;
    private float mTextSize;
    private int mItemHeight;
    private int mInitPosition;
    /** Index at the centre line, fractional while moving; in loop mode not wrapped while moving. */
    private float mPos;
    private float mLastY;
    private boolean mFlinging;
    private boolean mSettling;
    private int mSettleTarget;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(16);
    }

    public void setDataList(List<String> list) {
        stop();
        mList = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        mPos = normalize(mInitPosition);
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        mLoop = false;
        mPos = normalize(Math.round(mPos));
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mItemHeight = (int) (mTextSize * 2.2f);
        requestLayout();
        invalidate();
    }

    /**
     * Moves the wheel to the position without reporting it.
     */
    public void setInitPosition(int position) {
        setInitPosition(position, false);
    }

    /**
     * Moves the wheel to the position; with notify the selected listener is called at once with
     * the resulting index.
     */
    public void setInitPosition(int position, boolean notify) {
        stop();
        mInitPosition = position;
        mPos = normalize(position);
        invalidate();
        if (notify && loopListener != null) {
            loopListener.onItemSelect(getSelectedItem());
        }
    }

    /**
     * A mode flag some callers set; the wheel behaves the same in every state.
     */
    public void setState(int state) {
    }

    public int getSelectedItem() {
        return normalize(Math.round(mPos));
    }

    public String getSelectedString() {
        return mList.isEmpty() ? "" : mList.get(getSelectedItem());
    }

    /** The text of the selected item. */
    public String getSelectedName() {
        return getSelectedString();
    }

    /** How many items the selection lies after the position last set by setInitPosition. */
    public int getChangeItem() {
        return getSelectedItem() - normalize(mInitPosition);
    }

    public void setOnLoopScrollListener(OnLoopScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnLoopSelectedListener(OnLoopSelectedListener listener) {
        loopListener = listener;
    }

    OnLoopScrollListener getOnScrollListener() {
        return mScrollListener;
    }

    static int getSelectedItem(LoopView loopView) {
        return loopView.getSelectedItem();
    }

    static void smoothScroll(LoopView loopView) {
        loopView.settle();
    }

    void itemScrolled() {
        if (mScrollListener != null && !mList.isEmpty()) {
            mHandler.post(new LoopScrollRunnable(this));
        }
    }

    void itemSelected() {
        if (loopListener != null && !mList.isEmpty()) {
            mHandler.post(new LoopRunnable(this));
        }
    }

    private int normalize(int position) {
        int n = mList.size();
        if (n == 0) {
            return 0;
        }
        if (mLoop) {
            return ((position % n) + n) % n;
        }
        return Math.max(0, Math.min(n - 1, position));
    }

    private void stop() {
        mScroller.forceFinished(true);
        mFlinging = false;
        mSettling = false;
        mHandler.removeCallbacks(mStep);
        mHandler.removeMessages(MSG_SETTLE);
        mHandler.removeMessages(MSG_SELECTED);
    }

    /** Scrolls to the nearest item; the selection is reported when it arrives. */
    private void settle() {
        int target = Math.round(mPos);
        if (!mLoop) {
            target = normalize(target);
        }
        int from = Math.round(mPos * mItemHeight);
        mScroller.startScroll(0, from, 0, target * mItemHeight - from, SETTLE_DURATION);
        mSettleTarget = target;
        mSettling = true;
        mHandler.post(mStep);
    }

    /** One animation frame of a fling or settle; runs on the handler until the movement ends. */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mPos = mScroller.getCurrY() / (float) mItemHeight;
                mHandler.sendEmptyMessage(MSG_SCROLLED);
                mHandler.postDelayed(this, 16);
            } else if (mFlinging) {
                mFlinging = false;
                mHandler.sendEmptyMessage(MSG_SETTLE);
            } else if (mSettling) {
                mSettling = false;
                mPos = normalize(mSettleTarget);
                mHandler.sendEmptyMessage(MSG_SCROLLED);
                mHandler.sendEmptyMessage(MSG_SELECTED);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mList.isEmpty() || mItemHeight == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stop();
                mLastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mPos += (mLastY - event.getY()) / mItemHeight;
                mLastY = event.getY();
                if (!mLoop) {
                    mPos = Math.max(0, Math.min(mList.size() - 1, mPos));
                }
                mHandler.sendEmptyMessage(MSG_SCROLLED);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFling) {
                    int min = mLoop ? Integer.MIN_VALUE / 2 : 0;
                    int max = mLoop ? Integer.MAX_VALUE / 2 : (mList.size() - 1) * mItemHeight;
                    mScroller.fling(0, Math.round(mPos * mItemHeight), 0, (int) -velocity, 0, 0, min, max);
                    mFlinging = true;
                    mHandler.post(mStep);
                } else {
                    mHandler.sendEmptyMessage(MSG_SETTLE);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(mTextSize);
        float textWidth = 0;
        for (String s : mList) {
            textWidth = Math.max(textWidth, mPaint.measureText(s));
        }
        int w = (int) (textWidth + mTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int h = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - mItemHeight / 2f, getWidth(), cy - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, cy + mItemHeight / 2f, getWidth(), cy + mItemHeight / 2f, mPaint);
        int n = mList.size();
        if (n == 0) {
            return;
        }
        int centre = Math.round(mPos);
        float frac = mPos - centre;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = centre + i;
            if (mLoop) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float distance = Math.abs(i - frac);
            mPaint.setColor(distance < 0.5f ? 0xFF333333 : 0xFF999999);
            mPaint.setTextSize(mTextSize * (1 - Math.min(distance, half) * 0.08f));
            float y = cy + (i - frac) * mItemHeight - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mList.get(index), cx, y, mPaint);
        }
    }
}
