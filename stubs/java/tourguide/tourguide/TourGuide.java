package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the tour-guide library (tourguide.tourguide.TourGuide), written from its caller
 * MainActivity.showGuide and the tree's ITourGuideClickListener. playOn(view) covers the
 * activity's window with the overlay colour, leaving the target view clear, shows the pointer
 * image beside the target and reports a tap on the target to the listener; taps elsewhere are
 * swallowed. cleanUp() removes it all.
 */
public class TourGuide {

    public enum Technique {
        CLICK
    }

    private final Activity mActivity;
    private Technique mTechnique;
    private Pointer mPointer;
    private Overlay mOverlay;
    private ITourGuideClickListener mListener;
    private GuideView mView;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide setListener(ITourGuideClickListener listener) {
        mListener = listener;
        return this;
    }

    public TourGuide playOn(final View target) {
        cleanUp();
        if (target.getWidth() > 0) {
            show(target);
        } else {
            target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    show(target);
                }
            });
        }
        return this;
    }

    public void cleanUp() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    private void show(View target) {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mView = new GuideView(mActivity, target);
        decor.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class GuideView extends FrameLayout {

        private final View mTarget;
        private final Rect mHole = new Rect();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final ImageView mPointerView;

        GuideView(Context context, View target) {
            super(context);
            mTarget = target;
            setWillNotDraw(false);
            mPaint.setColor(mOverlay != null ? mOverlay.mBackgroundColor : new Overlay().mBackgroundColor);
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPointerView = new ImageView(context);
            if (mPointer != null) {
                mPointerView.setImageResource(mPointer.mDrawableRes);
                addView(mPointerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /** The target's bounds in this view's coordinates. */
        private void updateHole() {
            int[] self = new int[2];
            int[] other = new int[2];
            getLocationInWindow(self);
            mTarget.getLocationInWindow(other);
            int left = other[0] - self[0];
            int top = other[1] - self[1];
            mHole.set(left, top, left + mTarget.getWidth(), top + mTarget.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            updateHole();
            Drawable d = mPointerView.getDrawable();
            if (d == null) {
                return;
            }
            int w = mPointerView.getWidth();
            int h = mPointerView.getHeight();
            float x = mHole.exactCenterX() - w / 2f;
            float y = mHole.exactCenterY() - h / 2f;
            switch (mPointer.mGravity) {
                case Gravity.TOP:
                    y = mHole.top - h;
                    break;
                case Gravity.BOTTOM:
                    y = mHole.bottom;
                    break;
                case Gravity.LEFT:
                    x = mHole.left - w;
                    break;
                case Gravity.RIGHT:
                    x = mHole.right;
                    break;
                default:
                    break;
            }
            mPointerView.setX(x);
            mPointerView.setY(y);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mPath.addRect(mHole.left, mHole.top, mHole.right, mHole.bottom, Path.Direction.CW);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    && mHole.contains((int) ev.getX(), (int) ev.getY())
                    && mTechnique == Technique.CLICK && mListener != null) {
                mListener.onClickGuidedView();
            }
            return true;
        }
    }
}
