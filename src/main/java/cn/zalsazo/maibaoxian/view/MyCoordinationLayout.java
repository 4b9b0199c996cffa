/*
 * A CoordinatorLayout that writes a debug log line for nested-scroll callbacks and touch actions,
 * and otherwise leaves all work to the parent class. Each override logs first and then returns or
 * performs exactly what the superclass does. Scrolling, flinging and child behaviors therefore act
 * as in a plain CoordinatorLayout, and only logcat output is added.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MyCoordinationLayout extends CoordinatorLayout {
    /**
     * One tag for every message from this layout, so filtering logcat by it shows the order in
     * which start, scroll, fling and touch events reach the parent.
     */
    private static final String TAG = "NestedScrollView/DEBUG";

    public MyCoordinationLayout(Context context) {
        super(context);
    }

    public MyCoordinationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCoordinationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onStartNestedScroll(final View child, final View target, int nestedScrollAxes) {
        Log.d(TAG, "parent ====> onStartNestedScroll\n\n");
        // The superclass result decides whether this parent joins the nested scroll, which
        // controls whether the later onNestedScroll and onNestedFling calls arrive here at all.
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
                               final int dyUnconsumed) {
        Log.d(TAG, "parent ====> onNestedScroll\n\n");
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }


    @Override
    public boolean onNestedFling(final View target, final float velocityX, final float velocityY, final boolean consumed) {
        Log.d(TAG, "parent ====> onNestedFling\n\n");
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() can carry pointer-index bits, unlike getActionMasked(). Only the four plain
        // actions below are logged, and every other value falls through to default.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "CoordinationLayout ====> ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "CoordinationLayout ====> ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "CoordinationLayout ====> ACTION_UP");
                break;
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "CoordinationLayout ====> ACTION_DOWN");
                break;

            default:
                break;
        }
        // Logging never consumes the event; the value returned is whatever CoordinatorLayout
        // reports.
        return super.onTouchEvent(ev);
    }
}
