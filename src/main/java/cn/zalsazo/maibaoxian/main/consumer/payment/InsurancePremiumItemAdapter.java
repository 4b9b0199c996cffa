/*
 * Shows a two-level premium tree in a RecyclerView, with optional header views ahead of the rows
 * and an empty-state view. The inherited base keeps the flattened visible nodes in mNodes, which
 * getItemCount, getItemViewType and showViewHolder all read. View types come in three kinds:
 * header types are derived from each header's position, 1 marks a tree row and 2 the empty view.
 * createView and getHeaderByViewType turn a view type back into its view. Top-level rows show a
 * kind of cover and second-level rows show its parts, each with an amount in 万元.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.base.tree.BaseRecycleListAdapter;
import cn.zalsazo.maibaoxian.base.tree.Node;
import cn.zalsazo.maibaoxian.base.tree.bean.TagBean;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 继承自BaseRecycleListAdapter的保费adapter
 * add header,adapter
 * get item,header count
 */
public class InsurancePremiumItemAdapter<T> extends BaseRecycleListAdapter<T> {

    /**
     * Multiplier for header view types: header i gets (i + 3) * 10000, which keeps every header
     * type clear of types 1 and 2 and lets getHeaderByViewType recover i.
     */
    protected static final int HEADER_BASE = 10000;
    private List<View> mHeaderList;
    private int LARGE_PADDING;
    private int SMALL_PADDING;
    private int LEFT_PADDING;

    /**
     * Used as the row for view type 2, and counted as one extra item while mNodes is null.
     */
    private View mEmptyView;

    public InsurancePremiumItemAdapter(RecyclerView mTree, Context context, List<T> ritems, View emptyView) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, ritems, 5);
        this.mEmptyView = emptyView;
        LARGE_PADDING = Utils.dip2px(context,13);
        SMALL_PADDING = Utils.dip2px(context,8);
        LEFT_PADDING = Utils.dip2px(context,10);
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
    }

    /**
     * 添加头部
     * @param headerView
     */
    public void addHeader(View headerView){
        // The list is created with the first header, so getHeaderCount treats a null list as zero
        // headers.
        if(mHeaderList == null){
            mHeaderList = new ArrayList<>();
        }
        // Headers span the full window width and appear in the order added, which fixes their view
        // types.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtils.getWindowWidth(BrokerApplication.getApplication()), ViewGroup.LayoutParams.MATCH_PARENT));
        mHeaderList.add(headerView);
    }

    public void notifyDataChanged(List<T> list) {
        // The list goes through the inherited parse before the refresh, so the adapter redraws
        // from the rebuilt nodes.
        parse(list);
        notifyDataSetChanged();
    }

    @Override
    protected void showViewHolder(RecyclerView.ViewHolder holder, Node node, int position) {
        Node mNode = null;
        // Only tree rows are bound here; headers and the empty view keep their views as given.
        if (getItemViewType(position) == 1 && node != null) {
            mNode = node;
            ViewHolder viewHolder = (ViewHolder)holder;
            TagBean tagBean = (TagBean) mNode.getData();
            viewHolder.dotIV.setVisibility(View.GONE);
            viewHolder.tv2.setTextColor(mContext.getResources().getColor(R.color.color_666));
            if(mNode.getLevel() == 0){
                viewHolder.tv1.setTextColor(mContext.getResources().getColor(R.color.color_333));
                viewHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                //第一层(第一行)
                viewHolder.convertView.setPadding(0,0,0,0);
                viewHolder.tv1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.tv2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.bottomLine.setVisibility(View.GONE);
            }else{
                //children(二级)
                viewHolder.tv1.setTextColor(mContext.getResources().getColor(R.color.color_666));
                viewHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // Second-level rows alternate background by their index among siblings: index 0
                // and 2 get #f8f8f8 and index 1 gets #f2f2f2. Only the last sibling shows the
                // bottom line.
                if(mNode.getLevel() == 1) {
                    viewHolder.convertView.setPadding(20, 0, 20, 0);
                    divLayoutParams.leftMargin = 30;
                    divLayoutParams.rightMargin = 30;
                    Node parentNode = mNode.getParent();
                    int index = 0;
                    // If the parent reports no child list, the index stays 0 and the row gets the
                    // even shade.
                    if (parentNode.getChildren() != null) {
                        index = parentNode.getChildren().indexOf(mNode);
                    }
                    if (index % 2 == 0) {
                        viewHolder.tv1.setBackgroundColor(Color.parseColor("#f8f8f8"));
                        viewHolder.tv2.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    } else {
                        viewHolder.tv1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                        viewHolder.tv2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    }
                    if(index == parentNode.getChildren().size()-1){
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.bottomLine.setVisibility(View.GONE);
                    }
                }else{
                    //更深的层级不显示
                    viewHolder.itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(0, 0));
                }
            }

            String title = tagBean.key;
            // A child with this label is shown with the shorter title when its parent has fewer
            // than two children, so there is no other part to tell it apart from.
            if(tagBean.key.equals("重疾（非癌症）")){
                Node parentNode = mNode.getParent();
                if(parentNode != null){
                    List<Node> list = parentNode.getChildren();
                    if(list != null && list.size() < 2){
                        title = "重疾";
                    }
                }
            }
            viewHolder.tv1.setText(title);
            //判断如果小数点后面是.00就只显示整数
            double dataDouble = Utils.string2Double(tagBean.value);
            float totalMoney = (float) dataDouble / 10000;
            NumberFormat nf = new DecimalFormat("###.##");
            String testStr = nf.format(totalMoney);
            viewHolder.tv2.setText(testStr + "万元");

        }



    }

    @Override
    public int getItemCount() {
        // Counts the tree rows, or one slot for the empty view when mNodes is null and an empty
        // view is set, plus all headers.
        final boolean hasEmpty = mEmptyView != null;
        final int dataCount;
        if(mNodes != null){
            dataCount = mNodes.size();
        }else{
            dataCount = (hasEmpty ? 1 : 0);
        }
        return dataCount + (mHeaderList == null ? 0 : mHeaderList.size());
    }

    @Override
    protected RecyclerView.ViewHolder createView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 2 reuses the single empty view passed in; any type other than 1 and 2 is treated as
        // a header.
        if(viewType == 1){
            View mView = mInflater.inflate(R.layout.item_insurance_premium, parent,false);
            holder = new ViewHolder(mView);
        } else if(viewType == 2){
            holder = new CommonViewHolder(mEmptyView);
        } else {
            holder = new CommonViewHolder(getHeaderByViewType(viewType));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if(position < getHeaderCount()){
            // Headers take the first positions, e.g. position 1 gives type 40000. Past them, type
            // 1 is returned while nodes exist and 2 otherwise.
            return (position + 3) * HEADER_BASE;
        }else{
            return (mNodes != null && !mNodes.isEmpty()) ? 1 : 2;
        }

    }


    /**
     * 根据viewType获取Header
     * @param viewType
     * @return
     */
    public View getHeaderByViewType(int viewType){
        // Inverse of getItemViewType for headers: type 40000 gives 40000 / 10000 - 3 = 1, the
        // second header added.
        int index = (viewType / HEADER_BASE) - 3;
        return mHeaderList.get(index);
    }

    /**
     * Plain holder that wraps a header or the empty view as it is.
     */
    private class CommonViewHolder extends RecyclerView.ViewHolder{

        public CommonViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * 获取头部View的数量
     * @return
     */
    @Override
    public int getHeaderCount(){
        return mHeaderList != null ? mHeaderList.size() : 0;
    }

    /**
     * Holds the views of one item_insurance_premium row, looked up once when the row is inflated.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv1;
        TextView tv2;
        View bottomLine;
        ImageView dotIV;

        View convertView;
        View dataContent;
        LinearLayout mContentLayout;
        View headerLine;

        RelativeLayout mEmptyView;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            bottomLine = view.findViewById(R.id.line);
            dataContent = view.findViewById(R.id.data_content);
            dotIV = (ImageView) view.findViewById(R.id.dot_iv);
            mContentLayout = (LinearLayout) view.findViewById(R.id.content);
            mEmptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        }

    }

}
