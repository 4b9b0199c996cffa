package com.cpoopc.scrollablelayoutlib;

import android.view.View;

/**
 * Stand-in for the scrollable-header library's helper (com.cpoopc.scrollablelayoutlib
 * .ScrollableHelper), written from its callers (ConsumerDetailActivity,
 * FamilyProtectedDetailActivity, ScrollAbleFragment and the tab fragments): holds the container
 * whose view takes the scroll once the header of ScrollableLayout is gone, and tells whether that
 * view is scrolled to its top.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrent;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrent = container;
    }

    /** True when there is no inner view or it cannot scroll further up. */
    boolean isTop() {
        View view = mCurrent == null ? null : mCurrent.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
