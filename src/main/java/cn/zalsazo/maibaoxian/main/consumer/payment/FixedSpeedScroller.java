package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll for the same fixed time, whatever duration the caller asks for.
 * Put into a ViewPager, it makes page changes take that time.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
