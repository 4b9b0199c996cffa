package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height ListView for the search history inside the search popup's scrolling area.
 */
public class CustomListView extends ScrollViewListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
