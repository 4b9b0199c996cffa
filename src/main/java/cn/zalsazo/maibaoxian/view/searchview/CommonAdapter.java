package cn.zalsazo.maibaoxian.view.searchview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for the search popup: each row is getLayoutId() filled by convert(). The data list
 * is kept by reference, so a list changed in place shows on the next setData.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    /** setData type that shows every item. */
    private static final int TYPE_ALL = 1;
    /** setData type that shows at most the first two items (collapsed history). */
    private static final int TYPE_COLLAPSED = 2;

    private final Context mContext;
    private List<T> mData;
    private int mType = TYPE_ALL;

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> data, int type) {
        mData = data;
        mType = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = mData == null ? 0 : mData.size();
        return mType == TYPE_COLLAPSED ? Math.min(2, size) : size;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, getLayoutId());
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(CommonViewHolder holder, T item);

    public abstract int getLayoutId();
}
