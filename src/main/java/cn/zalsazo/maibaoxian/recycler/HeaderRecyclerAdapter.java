/*
 * Base RecyclerView adapter that puts header views before the data rows a subclass supplies.
 * Headers are kept in order in mHeaders, and each header's position is encoded in its view type;
 * onCreateViewHolder decodes that type to wrap the stored view in a HeaderViewHolder. All data
 * rows share view type 0 and go to the subclass's onCreateView and bindView. getItemCount is the
 * header count plus getListItemCount.
 */
package cn.zalsazo.maibaoxian.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要的目的是：提供一个给headerRecycler添加统一的header的通用adapter<br>
 *
 * <p>调用addHeaders添加header
 */

public abstract class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<View> mHeaders;
    protected final static int HEADER_BASE = 10000;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 0){
            holder = onCreateView(viewGroup,viewType);
        }else{
            holder = new HeaderViewHolder(getHeaderByViewType(viewType));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof HeaderViewHolder){
            //当position为header时，不做数据显示
        }else{
            // position counts the headers too, so a subclass gets its data index as position minus
            // getHeaderCount().
            bindView(viewHolder,position);
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateView(ViewGroup viewGroup, int viewType);

    public abstract void bindView(RecyclerView.ViewHolder viewHolder, int position);

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void addHeaders(View view){
        // Appends at the end and refreshes the list. The two-argument form below leaves the
        // refresh to the caller.
        addHeaders(view, mHeaders!=null ? mHeaders.size():0);
        notifyDataSetChanged();
    }

    public void removeHeader(View view){
    }

    public void clearHeaders(){
        if(mHeaders!=null){
            mHeaders.clear();
            mHeaders=null;
            notifyDataSetChanged();
        }
    }

    public void addHeaders(View view, int location){
        // Every header is sized to the full window width.
        view.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtils.getWindowWidth(BrokerApplication.getApplication()),ViewGroup.LayoutParams.MATCH_PARENT));
        if(mHeaders==null){
            mHeaders = new ArrayList<>();
        }
        mHeaders.add(location, view);
    }

    @Override
    public int getItemViewType(int position){
        // The header at position 0 gets 20000 and the one at position 1 gets 30000.
        // getHeaderByViewType reverses this: 30000/10000-2 = 1. Data rows get 0.
        return position < getHeaderCount() ? HEADER_BASE*(position+2):0;
    }

    public View getHeaderByViewType(int viewType) {
        int loc = viewType/HEADER_BASE-2;
        return mHeaders.get(loc);
    }

    public int getHeaderCount(){
        return mHeaders!=null?mHeaders.size():0;
    }

    @Override
    public int getItemCount(){
        int dataCount = getListItemCount();
        return getHeaderCount()+dataCount;
    }

    /**
     * 获取列表项目(数据)的数量
     */
    public abstract int getListItemCount();
}
