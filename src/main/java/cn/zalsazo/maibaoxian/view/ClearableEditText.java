package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear mark at its right end, shown while it has focus and text. A tap on the
 * mark empties the text. Focus and text changes are taken from the view's own callbacks, so the
 * focus listener and text watchers that callers set are left alone.
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable mClear;
    /** Right drawable from the layout, shown while the clear mark is not. */
    private Drawable mRight;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int size = (int) (getTextSize() * 1.1f);
        mRight = getCompoundDrawables()[2];
        mClear = new ClearDrawable();
        mClear.setBounds(0, 0, size, size);
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClear();
    }

    private void updateClear() {
        // Called from the super constructor through onTextChanged, before mClear exists.
        if (mClear == null) {
            return;
        }
        boolean show = isFocused() && isEnabled() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        if ((d[2] == mClear) != show) {
            setCompoundDrawables(d[0], d[1], show ? mClear : mRight, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] == mClear) {
            int left = getWidth() - getPaddingRight() - mClear.getBounds().width();
            if (event.getX() >= left) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Grey disc with a white cross. */
    private static class ClearDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float r = b.width() / 2f;
            float cx = b.left + r, cy = b.top + r, arm = r * 0.4f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFBBBBBB);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStrokeWidth(r * 0.18f);
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, mPaint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
