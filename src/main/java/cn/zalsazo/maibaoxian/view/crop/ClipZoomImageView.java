package cn.zalsazo.maibaoxian.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image under the crop frame. It can be pinched (up to four times the starting size) and dragged,
 * and always keeps the centred crop square covered. clip() returns what lies in that square.
 */
public class ClipZoomImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private int mHorizontalPadding;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mMinScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mSingleTapListener;
    private float mLastX, mLastY;
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTapUp(e);
                }
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        resetMatrix();
    }

    /**
     * The listener's onSingleTapUp is called for each single tap on the image.
     */
    public void onSingleTap(GestureDetector.OnGestureListener listener) {
        mSingleTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** Crop square in view coordinates. */
    private RectF cropRect() {
        int side = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight());
        float left = (getWidth() - side) / 2f, top = (getHeight() - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    /** Centres the image at the smallest scale that covers the crop square. */
    private void resetMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float side = cropRect().width();
        mMinScale = Math.max(side / dw, side / dh);
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        scale = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale));
        float factor = scale / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepCovered();
    }

    /** Moves the image back so that it covers the crop square. */
    private void keepCovered() {
        Drawable d = getDrawable();
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(image);
        RectF crop = cropRect();
        float dx = 0, dy = 0;
        if (image.left > crop.left) {
            dx = crop.left - image.left;
        } else if (image.right < crop.right) {
            dx = crop.right - image.right;
        }
        if (image.top > crop.top) {
            dy = crop.top - image.top;
        } else if (image.bottom < crop.bottom) {
            dy = crop.bottom - image.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in the number of fingers restarts the drag from the new centre point.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepCovered();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Returns the part of the shown image inside the crop square.
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        RectF crop = cropRect();
        return Bitmap.createBitmap(bitmap, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());
    }
}
