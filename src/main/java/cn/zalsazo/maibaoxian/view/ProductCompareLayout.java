/*
 * Stacks all rows of a BaseAdapter vertically as plain child views, placing a 1dp divider view
 * after each row. Storing an adapter has no visible effect until refresh() is called, which first
 * removes all existing children and then rebuilds them.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.utils.Utils;

public class ProductCompareLayout extends LinearLayout {
    private BaseAdapter mAdapter;

    public ProductCompareLayout(Context context) {
        this(context, null);
    }

    public ProductCompareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductCompareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void refresh() {
        // Old rows and dividers are cleared first, so repeated refreshes do not pile up duplicate
        // children.
        removeAllViews();
        BaseAdapter adapter = mAdapter;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, null);
            addView(view);
            addDiver();
        }
    }

    private void addDiver() {
        View diver = new View(getContext());
        // The divider height goes through Utils.dip2px, so it stays 1dp on any screen density.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 1));
        addView(diver, params);
    }


}
