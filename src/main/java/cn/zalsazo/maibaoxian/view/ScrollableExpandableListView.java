/*
 * An ExpandableListView that reports, on each scroll change while callbacks are enabled, the group
 * and child of the first visible row and whether the last visible row is the final child of the
 * final group. disableScrollCallback() turns reporting off, and the next touch event turns it back
 * on. Scrolls made by code after disabling therefore stay silent until the user touches the list.
 * The listener is optional, and with none set the positions are still worked out on every scroll.
 */
package cn.zalsazo.maibaoxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 滚动监听ExpandableListView
 */
public class ScrollableExpandableListView extends ExpandableListView {

    /*
     * 当前首个可见项的子视图位置; 若当前为父视图，它为-1;
     */
    private int mChildPos;
    /**
     * Cleared only by disableScrollCallback() and set again by every touch event.
     */
    private boolean mScrollCallbackEnable = true;
    private OnGroupSelectedListener mOnGroupSelectedListener;

    public ScrollableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollableExpandableListView(Context context) {
        this(context, null);
    }

    public ScrollableExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScrollCallbackEnable = true;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollCallbackEnable) {
            // getFirstVisiblePosition() gives a flat row index. getExpandableListPosition() turns
            // it into the packed group/child value unpacked below.
            long base = getExpandableListPosition(getFirstVisiblePosition());
            // 传递的参数 p 是由 groupPosition 和 childPosition 组成的 packaged position .
            // 其中 packaged position 类型为 long 类型. 低32位(pp)由int型的childPosition组成.
            // Group.
            int groupPos = getPackedPositionGroup(base);
            // Child.
            int childPos = getPackedPositionChild(base);

            // The same conversion is applied to the last visible row; it is used only to compute
            // isLastChild.
            long last = getExpandableListPosition(getLastVisiblePosition());
            int lastGroupPos = getPackedPositionGroup(last);
            int lastChildPos = getPackedPositionChild(last);

            boolean isLastChild;
            // True only when the last visible row is in the last group and its child index equals
            // that group's last index. Example: with 3 groups and 4 children in group 2, the
            // packed values group 2, child 3 give true. If the last group has no children, its
            // header row (child -1) also matches 0 - 1 and gives true.
            if (lastGroupPos == getExpandableListAdapter().getGroupCount() - 1) {
                if (lastChildPos == getExpandableListAdapter().getChildrenCount(lastGroupPos) - 1) {
                    isLastChild = true;
                } else {
                    isLastChild = false;
                }
            } else {
                isLastChild = false;
            }

            // 当前为子视图,设置标志; 若为父视图则childPos为-1;
            mChildPos = childPos;

            if (mOnGroupSelectedListener != null) {
                // The second argument is -1 when the first visible row is a group header rather
                // than a child.
                mOnGroupSelectedListener.onItemSelect(groupPos, mChildPos, isLastChild);
            }
        }
    }

    /**
     * 禁止回调监听
     */
    public void disableScrollCallback() {
        // Silences callbacks only until the next onTouchEvent, so any programmatic scroll done
        // after this call and before a touch produces no onItemSelect.
        mScrollCallbackEnable = false;
    }

    /**
     * 滚动选择项的回调监听.
     */
    public interface OnGroupSelectedListener {
        /**
         * @param groupPos    当前组.
         * @param childCounts 当前子视图位置
         *                    If this parameter equal to -1, it means current is Group(Parent)
         *                    , otherwise it is the position of the Child.
         * @param isLastChild 最后可见项是否为最后一组的最后一个子视图
         */
        void onItemSelect(int groupPos, int childCounts, boolean isLastChild);
    }

    /**
     * A null listener is accepted; the scroll handler checks for it before calling.
     */
    public void setOnItemSelectedListener(OnGroupSelectedListener l) {
        mOnGroupSelectedListener = l;
    }
}
