/*
 * Tree-list adapter that shows header views first, then the PremiumTagBean rows parsed by
 * BaseRecycleListAdapter, or a single empty view when there are no rows. View types encode each
 * position's role: headers get (index + 3) * HEADER_BASE so that createView can map a type back to
 * its header, data rows get 1, and the empty view gets 2. Each data row shows a coverage name and
 * its amount in units of 10000 with the suffix "万元", styled by its tree level.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class InsuredTypePremiumItemAdapter<T extends Object> extends BaseRecycleListAdapter<T> {

    /**
     * Multiplier for header view types; the smallest header type is 30000, so header types cannot
     * collide with the row types 1 and 2.
     */
    protected static final int HEADER_BASE = 1000 * 10;
    private List<View> mHeaderList;
    private View mEmptyView;
    private int LARGE_PADDING;
    private int SMALL_PADDING;
    private int LEFT_PADDING;

    public InsuredTypePremiumItemAdapter(RecyclerView mTree, Context context,
                                         List<T> data, View emptyView) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, data, 5);
        mEmptyView = emptyView;
        LARGE_PADDING = Utils.dip2px(context, 13);
        SMALL_PADDING = Utils.dip2px(context, 8);
        LEFT_PADDING = Utils.dip2px(context, 10);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    /**
     * Each header takes the next index, and getItemViewType gives it the type (index + 3) *
     * HEADER_BASE; headers are sized to the window width.
     */
    public void addHeader(View view) {
        if (mHeaderList == null) {
            mHeaderList = new ArrayList<View>();
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(
                AndroidUtils.getWindowWidth(BrokerApplication.getApplication()), ViewGroup.LayoutParams.MATCH_PARENT));
        mHeaderList.add(view);
    }

    /**
     * Reruns the base parse on the new list, then rebinds every position, headers included.
     */
    public void notifyDataChanged(List<T> data) {
        parse(data);
        notifyDataSetChanged();
    }

    private class CommonViewHolder extends RecyclerView.ViewHolder {

        public CommonViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void showViewHolder(RecyclerView.ViewHolder viewHolder, Node node, int position) {
        // Only data rows are bound; header and empty-view holders keep their views as given.
        if (getItemViewType(position) == 1 && node != null) {
            ViewHolder viewHolder1 = (ViewHolder) viewHolder;
            TagBean tagBean = (TagBean) node.getData();
                viewHolder1.convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                // Level-0 rows show their amount only when the node id equals the tag key.
                if (node.getLevel() == 0) {
                    String str = node.getId();
                    if (TextUtils.equals(str, tagBean.key)) {
                        viewHolder1.tv2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder1.tv2.setVisibility(View.GONE);
                    }
                    viewHolder1.tv1.setTextColor(mContext.getResources().getColor(R.color.color_333));
                    viewHolder1.tv2.setTextColor(mContext.getResources().getColor(R.color.color_333));
                    // Padding and the bottom line are reset at every level because holders are
                    // recycled across levels.
                    viewHolder1.convertView.setPadding(0, 0, 0, 0);
                    viewHolder1.bottomLine.setLayoutParams(viewHolder1.defaultLineParams);
                } else {
                    viewHolder1.tv2.setVisibility(View.VISIBLE);
                    viewHolder1.tv1.setTextColor(mContext.getResources().getColor(R.color.color_666));
                    viewHolder1.tv2.setTextColor(mContext.getResources().getColor(R.color.color_666));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                    if (node.getLevel() == 1) {
                        // Level-1 rows are indented 30 px and their divider starts 60 px in; these
                        // values are raw pixels, not dip.
                        viewHolder1.convertView.setPadding(30, 0, 0, 0);
                        params.leftMargin = 60;
                        viewHolder1.bottomLine.setLayoutParams(params);
                    } else {
                        viewHolder1.convertView.setPadding(0, 0, 0, 0);
                        viewHolder1.bottomLine.setLayoutParams(viewHolder1.defaultLineParams);
                    }
                }
            String strKey = tagBean.key;
            // A "重疾（非癌症）" row whose parent has fewer than two children is shown under the plain
            // "重疾" label.
            if (tagBean.key.equals("重疾（非癌症）")) {
                Node pNode = node.getParent();
                if(pNode !=null){
                    List<Node> child = pNode.getChildren();
                    if(child != null && child.size() < 2)
                        strKey = "重疾";
                }
            }
            viewHolder1.tv1.setText(strKey);
            double total = Utils.string2Double(tagBean.value);
            // Shows the amount in units of 10000 with at most two decimals: "125000.0" becomes
            // 12.5 and the label "12.5万元".
            float f = (float) total / 10000;
            NumberFormat nf = new DecimalFormat("###.##");
            String t = nf.format(f);
            viewHolder1.tv2.setText(t + "万元");
        }
    }

    @Override
    public int getItemCount() {
        boolean hasEmpty = mEmptyView != null;
        // The count is the headers plus either the parsed nodes or, when mNodes is null, one slot
        // for the empty view if one was given.
        return (mNodes != null ? mNodes.size() : (hasEmpty ? 1 : 0)) + (mHeaderList != null ? mHeaderList.size() : 0);
    }

    @Override
    protected RecyclerView.ViewHolder createView(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            View mView = mInflater.inflate(R.layout.item_premium, viewGroup, false);
            holder = new ViewHolder(mView);
        } else if (type == 2) {
            // The same empty view instance is wrapped each time this type is created.
            holder = new CommonViewHolder(mEmptyView);
        } else {
            holder = new CommonViewHolder(getHeaderByViewType(type));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty node list turns every non-header position into the empty-view type 2.
        boolean isEmpty = mNodes == null || mNodes.isEmpty();
        // header view types encode the header index: (index + 3) * HEADER_BASE
        return position < getHeaderCount() ? (position + 3) * HEADER_BASE : (!isEmpty ? 1 : 2);
    }

    public View getHeaderByViewType(int viewType) {
        // Inverts getItemViewType: type 40000 gives 40000 / 10000 - 3 = 1, the second header.
        int index = (viewType / HEADER_BASE) - 3;
        return mHeaderList.get(index);
    }


    @Override
    public int getHeaderCount() {
        return mHeaderList != null ? mHeaderList.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        TextView tv1;
        TextView tv2;
        View bottomLine;
        ViewGroup.LayoutParams defaultLineParams;
        View dataContent;
        ImageView dotIV;
        LinearLayout mContentLayout;
        RelativeLayout mEmptyView;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            bottomLine = view.findViewById(R.id.line);
            // The layout's own divider params are saved so a recycled row can restore them after a
            // level-1 bind replaced them with an indented line.
            defaultLineParams = bottomLine.getLayoutParams();
            dataContent = view.findViewById(R.id.data_content);
            dotIV = (ImageView) view.findViewById(R.id.dot_iv);
            mContentLayout = (LinearLayout) view.findViewById(R.id.content);
            mEmptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        }
    }

}
