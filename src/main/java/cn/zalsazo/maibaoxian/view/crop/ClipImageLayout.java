/*
 * Stacks a zoomable image view under a crop-border overlay, both filling the layout, and gives
 * them the same horizontal padding so the border and the zoom view work from one inset. The
 * constructor sets that padding from the screen width, and init can later replace it, hide the
 * border or attach a single-tap listener. Cropping is handed to the zoom view.
 */
package cn.zalsazo.maibaoxian.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{
    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;

    private int mHorizontalPadding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mZoomImageView = new ClipZoomImageView(context);
        mClipImageView = new ClipImageBorderView(context);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Added first, so the border view added next is drawn on top of the image.
        addView(mZoomImageView, lp);
        addView(mClipImageView, lp);

        // 计算padding的px，取屏幕宽度的十分之一
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // One tenth of the screen width, using integer division; a 1080-pixel-wide screen gives a
        // padding of 108.
        mHorizontalPadding = metric.widthPixels / 10;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    public void init(boolean hideClipBoderView, int horizontalPadding, GestureDetector.OnGestureListener singleTapListener) {
        if (hideClipBoderView) {
            mClipImageView.setVisibility(View.GONE);
        }
        // Overrides the screen-based padding set in the constructor, and both children are updated
        // together so they keep sharing one value.
        mHorizontalPadding = horizontalPadding;
        mZoomImageView.setHorizontalPadding(horizontalPadding);
        mClipImageView.setHorizontalPadding(horizontalPadding);
        if (singleTapListener != null) {
            mZoomImageView.onSingleTap(singleTapListener);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so any image already shown stays in place.
        if (bitmap != null) {
            mZoomImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 裁切图片
     */
    public Bitmap clip()
    {
        return mZoomImageView.clip();
    }

}
