package cn.zalsazo.maibaoxian.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Crop frame drawn over the image: a translucent mask outside the centred square, whose side is
 * the width less the horizontal padding on both sides, and a white border around the square.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;

    public ClipImageBorderView(Context context) {
        super(context);
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int side = Math.min(w - 2 * mHorizontalPadding, h);
        int left = (w - side) / 2, top = (h - side) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, w, top, mPaint);
        canvas.drawRect(0, top + side, w, h, mPaint);
        canvas.drawRect(0, top, left, top + side, mPaint);
        canvas.drawRect(left + side, top, w, top + side, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, top, left + side, top + side, mPaint);
    }
}
