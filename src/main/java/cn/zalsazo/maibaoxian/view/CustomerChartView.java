package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart: one slot per bar, left to right in list order, each bar drawn at its ratio of the
 * chart's height with its value above it and its label below. A tap on a slot reports the bar's
 * position in the list.
 */
public class CustomerChartView extends View {

    public interface OnItemClickListener {
        void OnCLick(int position);
    }

    public class Bar {
        /** Label under the bar. */
        public String bootomText;
        private final float ratio;
        private final int color;
        private final String topText;

        /**
         * @param index  1-based number of the bar; bars are drawn in list order, which callers keep
         *               the same as this numbering
         * @param ratio  height as a part of the tallest possible bar, 0 to 1
         * @param color  bar colour
         * @param bootomText label under the bar
         * @param topText    value shown above the bar
         */
        public Bar(int index, float ratio, int color, String bootomText, String topText) {
            this.ratio = Math.max(0, Math.min(1, ratio));
            this.color = color;
            this.bootomText = bootomText;
            this.topText = topText;
        }
    }

    private List<Bar> mBars = new ArrayList<>();
    private OnItemClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDp;
    private final float mTextSize;
    private final int mTouchSlop;
    private float mDownX, mDownY;

    public CustomerChartView(Context context) {
        this(context, null);
    }

    public CustomerChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = getResources().getDisplayMetrics().density;
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBarLists(ArrayList<Bar> bars) {
        mBars = bars == null ? new ArrayList<Bar>() : bars;
        requestLayout();
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (Math.max(1, mBars.size()) * 44 * mDp) + getPaddingLeft() + getPaddingRight();
        int h = (int) (180 * mDp) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, mBars.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        float textH = mTextSize * 1.3f;
        float base = getHeight() - getPaddingBottom() - textH - 4 * mDp;
        float maxBar = base - getPaddingTop() - textH - 4 * mDp;
        mPaint.setColor(0xFFDDDDDD);
        mPaint.setStrokeWidth(mDp);
        canvas.drawLine(getPaddingLeft(), base, getWidth() - getPaddingRight(), base, mPaint);
        for (int i = 0; i < mBars.size(); i++) {
            Bar bar = mBars.get(i);
            float cx = getPaddingLeft() + slot * i + slot / 2;
            float top = base - Math.max(0, maxBar) * bar.ratio;
            mPaint.setColor(bar.color);
            canvas.drawRect(cx - slot / 4, top, cx + slot / 4, base, mPaint);
            mPaint.setColor(0xFF666666);
            drawText(canvas, bar.topText, cx, top - 3 * mDp, slot);
            drawText(canvas, bar.bootomText, cx, base + textH, slot);
        }
    }

    /** Draws centred text, shrunk when it is wider than its slot. */
    private void drawText(Canvas canvas, String text, float cx, float y, float slot) {
        if (text == null) {
            return;
        }
        mPaint.setTextSize(mTextSize);
        float width = mPaint.measureText(text);
        if (width > slot * 0.95f) {
            mPaint.setTextSize(mTextSize * slot * 0.95f / width);
        }
        canvas.drawText(text, cx, y, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || mBars.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
            int index = (int) ((event.getX() - getPaddingLeft()) / slotWidth());
            if (index >= 0 && index < mBars.size()) {
                mListener.OnCLick(index);
            }
        }
        return true;
    }
}
