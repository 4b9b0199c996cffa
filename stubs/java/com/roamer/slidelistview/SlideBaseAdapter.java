package com.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Stand-in for the swipe list library's adapter base (com.roamer.slidelistview.SlideBaseAdapter),
 * written from its subclasses (MessageListAdapter, ConsumerSlideListAdapter,
 * PersonalScheduleAdapter, PersonalScheduleHistoryAdapter). Subclasses name, per position, the
 * slide mode and the layouts of the front view and of the back views (0 = none); getView builds
 * new rows with createConvertView. A RIGHT row holds the right back view behind its front view,
 * revealed when the front is swiped to the left. mContext is the context given (subclasses use
 * it). No mode shows a left back view, so getLeftBackViewId is asked by no row.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    protected Context mContext;
    private final LayoutInflater mInflater;

    public SlideBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract SlideListView.SlideMode getSlideModeInPosition(int position);

    public abstract int getFrontViewId(int position);

    public abstract int getLeftBackViewId(int position);

    public abstract int getRightBackViewId(int position);

    protected View createConvertView(int position) {
        SlideItemView item = new SlideItemView(mContext);
        int backId = getSlideModeInPosition(position) == SlideListView.SlideMode.RIGHT ? getRightBackViewId(position) : 0;
        if (backId != 0) {
            item.setBackView(mInflater.inflate(backId, item, false));
        }
        int frontId = getFrontViewId(position);
        if (frontId != 0) {
            item.setFrontView(mInflater.inflate(frontId, item, false));
        }
        return item;
    }
}
