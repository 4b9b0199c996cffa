/*
 * Shows a tree of records as a flat RecyclerView list. The constructor turns the data into
 * mAllNodes, every node sorted in tree order by TreeHelper, and derives mNodes, the visible subset
 * that backs binding. expandOrCollapse flips one node's expanded flag and rebuilds mNodes from
 * mAllNodes before refreshing. Subclasses create the views, give the header count and bind rows:
 * rows below the header count get a null node, and later rows are shifted by that count into
 * mNodes.
 */
package cn.zalsazo.maibaoxian.base.tree;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecycleListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    /**
     * mNodes is always derived from this list, so any change to expansion must be followed by a
     * new filterVisibleNode call.
     */
    protected List<Node> mAllNodes;//所有的展开节点（包括隐藏的节点）
    protected List<Node> mNodes;//显示的节点
    protected LayoutInflater mInflater;//加载界面的
    private int defaultExpandLevel = 0;

    public BaseRecycleListAdapter(RecyclerView mTree, Context context,
                       List<T> datas,
                       int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {

        mContext = context;
        // Must be set before parse runs, because parse passes it to TreeHelper.getSortedNodes.
        this.defaultExpandLevel = defaultExpandLevel;

        //parse the data
        parse(datas);

        // Assigned only after parse, so mInflater is still null while parse runs.
        mInflater = LayoutInflater.from(context);
    }

    protected void parse(List<T> datas) {
        try {
            //get all the nodes
            //build the nodes relationship between nodes according to their id and pid
            //sort the nodes followed the tree structrue
            mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //filter the visible nodes for show
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to RecyclerView.Adapter, which returns 0 for every position, so there is a single
        // view type unless a subclass overrides this.
        return (int) super.getItemViewType(position);
    }


    private OnTreeNodeClickListener onTreeNodeClickListener;


    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Indexes mNodes directly, with no header offset; with 3 visible nodes, position 1 returns
     * node 2 and position 2 returns null.
     */
    protected Node getNextNode(int position) {
        return position < mNodes.size() - 1 ? mNodes.get(position + 1) : null;
    }

    /**
     * Position indexes mNodes without the header offset; leaf nodes are ignored, and collapsing a
     * node drops its descendants from the rebuilt visible list.
     */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        if (n != null) {//排除传入参数错误异常
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                mNodes = TreeHelper.filterVisibleNode(mAllNodes);
                notifyDataSetChanged();//刷新视图
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 2 headers, positions 0 and 1 bind a null node and position 2 binds mNodes.get(0).
        Node node = null;
        if (position < getHeaderCount()) {
            node = null;
        } else {
            node = mNodes.get(position - getHeaderCount());
        }
        showViewHolder(holder, node, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createView(parent, viewType);
    }

    protected abstract RecyclerView.ViewHolder createView(ViewGroup parent, int viewType);

    /**
     * onBindViewHolder subtracts this count from the position before reading mNodes.
     */
    protected abstract int getHeaderCount();

    protected abstract void showViewHolder(RecyclerView.ViewHolder holder, Node node, int position);

    //自定义点击事件
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }
}
