package com.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Part of the swipe list stand-in (see SlideListView): one row, a back view at the right end
 * under a front view that slides left by up to the back view's width.
 */
class SlideItemView extends FrameLayout {

    private View mFront;
    private View mBack;

    SlideItemView(Context context) {
        super(context);
    }

    void setBackView(View back) {
        LayoutParams lp = (LayoutParams) back.getLayoutParams();
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        back.setVisibility(INVISIBLE);
        mBack = back;
        addView(back, lp);
    }

    void setFrontView(View front) {
        mFront = front;
        addView(front);
    }

    boolean canSlide() {
        return mFront != null && mBack != null && mBack.getWidth() > 0;
    }

    int getSlideWidth() {
        return mBack == null ? 0 : mBack.getWidth();
    }

    float getOffset() {
        return mFront == null ? 0 : mFront.getTranslationX();
    }

    /** Moves the front view to x (0 = closed, -getSlideWidth() = open) at once. */
    void setOffset(float x) {
        if (mFront == null || mBack == null) {
            return;
        }
        mFront.animate().cancel();
        mFront.setTranslationX(x);
        mBack.setVisibility(x != 0 ? VISIBLE : INVISIBLE);
    }

    void animateOffset(final float x, long duration) {
        if (mFront == null || mBack == null) {
            return;
        }
        mBack.setVisibility(VISIBLE);
        mFront.animate().translationX(x).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBack.setVisibility(x != 0 ? VISIBLE : INVISIBLE);
            }
        });
    }
}
