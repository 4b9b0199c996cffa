package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Vertical index bar. Its keys are spread evenly over its height; while a finger is down the key
 * under it is reported each time it changes, and lifting the finger is reported too. Until
 * setKeys is called it shows "热门" followed by A to Z.
 */
public class AssortView extends View {

    public interface OnTouchAssortListener {
        void onTouchAssortListener(String key);

        void onTouchAssortUP();
    }

    private String[] mKeys = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private OnTouchAssortListener mListener;
    private int mTouched = -1;

    public AssortView(Context context) {
        this(context, null);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeys(String[] keys) {
        mKeys = keys;
        requestLayout();
        invalidate();
    }

    public void setKeys(List<String> keys) {
        setKeys(keys.toArray(new String[keys.size()]));
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (mMaxTextSize * 2.5f) + getPaddingLeft() + getPaddingRight();
        int h = (int) (mMaxTextSize * 1.5f * mKeys.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTouched >= 0) {
            canvas.drawColor(0x33000000);
        }
        if (mKeys.length == 0) {
            return;
        }
        float itemH = itemHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mKeys.length; i++) {
            // Long keys such as "热门" are shrunk to fit the bar's width.
            float size = Math.min(mMaxTextSize, itemH * 0.8f);
            mPaint.setTextSize(size);
            float textW = mPaint.measureText(mKeys[i]);
            float room = getWidth() - getPaddingLeft() - getPaddingRight();
            if (textW > room && textW > 0) {
                mPaint.setTextSize(size * room / textW);
            }
            mPaint.setColor(i == mTouched ? 0xFF3A8EE6 : 0xFF666666);
            float y = getPaddingTop() + itemH * i + itemH / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mKeys[i], x, y, mPaint);
        }
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, mKeys.length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(mKeys.length - 1, index));
                if (index != mTouched && mKeys.length > 0) {
                    mTouched = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchAssortListener(mKeys[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchAssortUP();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
