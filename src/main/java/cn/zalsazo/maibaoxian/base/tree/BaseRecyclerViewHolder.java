/*
 * Abstract view holder that only hands its item view to RecyclerView.ViewHolder.
 */
package cn.zalsazo.maibaoxian.base.tree;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View view){
        super(view);

    }

}
