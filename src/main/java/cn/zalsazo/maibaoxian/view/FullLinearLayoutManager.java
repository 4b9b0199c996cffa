package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for a RecyclerView placed inside a ScrollView. It measures every
 * item, so a wrap_content list takes the full height of its rows and the ScrollView does the
 * scrolling.
 */
public class FullLinearLayoutManager extends LinearLayoutManager {

    public FullLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
        // Auto-measure lays out all rows when the parent leaves the height open.
        setAutoMeasureEnabled(true);
    }
}
