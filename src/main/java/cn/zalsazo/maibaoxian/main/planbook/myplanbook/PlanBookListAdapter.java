/*
 * Shows the plans of one plan book as rows with a product image, name, description, new and hot
 * badges, a delete icon and, in edit mode, a checkbox. setData hands in the plan list together
 * with a boolean array, indexed by position, that holds each row's checked state and is shared
 * with the caller. Checkbox changes are written to that array and reported through
 * OnItemClickListener.checkItem. A row click outside edit mode reports onItemClick, and the delete
 * icon passes the row's plan to OnPlanBookActionCallback.delete. The adapter never changes the
 * list itself; removing a deleted plan is left to the callback's owner.
 */
package cn.zalsazo.maibaoxian.main.planbook.myplanbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.view.SelectableRoundedImageView;

import java.util.List;

public class PlanBookListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Stays null until setData gets a non-null list, and getCount reports zero rows until then.
     */
    private List<PlanBookBean.Plan> mPlanList;
    private boolean mEditMode = false;
    private OnItemClickListener mListener;
    /**
     * Must be at least as long as mPlanList, because each row's position indexes it.
     */
    private boolean[] mCheckedArr;
    private OnPlanBookActionCallback mCallback;

    public interface OnPlanBookActionCallback{
        void delete(PlanBookBean.Plan plan);
    }

    public void setOnPlanBookActionCallback(OnPlanBookActionCallback call){
        this.mCallback = call;
    }

    public PlanBookListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mPlanList == null ? 0 : mPlanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once per inflated row and kept in its tag for recycling.
            convertView = mInflater.inflate(R.layout.planbook_list_item, null);
            holder = new ViewHolder();
            holder.iconIv = (SelectableRoundedImageView) convertView.findViewById(R.id.planbook_item_icon_iv);
            holder.newIv = (ImageView) convertView.findViewById(R.id.planbook_item_new_iv);
            holder.hotIv = (ImageView) convertView.findViewById(R.id.planbook_item_hot_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.planbook_item_name_tv);
            holder.descrptionTv = (TextView) convertView.findViewById(R.id.planbook_item_descrption_tv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.planbook_item_delete_iv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item_cb);
            holder.planLayout =  (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.line =  convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PlanBookBean.Plan plan = (PlanBookBean.Plan) getItem(position);
        // With no image URL the loading placeholder is set directly, without going through
        // ImageLoaderHelper.
        if (!TextUtils.isEmpty(plan.p_img)) {
            ImageLoaderHelper.getInstance().displayImage(plan.p_img,holder.iconIv,
                    R.mipmap.product_img_loading,R.mipmap.product_img_loading);
        } else {
            holder.iconIv.setImageResource(R.mipmap.product_img_loading);
        }
        holder.iconIv.setCornerRadiiDP(5, 5, 5, 5);
        holder.nameTv.setText(plan.p_name);
        holder.descrptionTv.setText(plan.p_desc);
        if (plan.isNew()) {
            setViewVisibility(holder.newIv);
        } else {
            setViewGone(holder.newIv);
        }
        if (plan.isHot()) {
            setViewVisibility(holder.hotIv);
        } else {
            setViewGone(holder.hotIv);
        }

        // The listener captures this row's Plan object, so the callback gets the plan itself. The
        // adapter does not remove it, so the row stays until the owner passes an updated list to
        // setData.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.delete(plan);
                }
            }
        });

        if (mEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Replaced on every bind so that it writes to this row's position. checkItem is called
        // without a null check, so a listener must be set before any box changes.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckedArr[position] = isChecked;
                mListener.checkItem(position, mCheckedArr[position]);
            }
        });
        // setChecked runs only when the state differs, so rebinding a row that already shows the
        // right state sends no checkItem. For example, a recycled row left checked for position 2
        // that now shows unchecked position 9 sets false and reports checkItem(9, false).
        if (holder.checkBox.isChecked() != mCheckedArr[position]) {
            holder.checkBox.setChecked(mCheckedArr[position]);
        }

        final CheckBox checkBox = holder.checkBox;
        holder.planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode) {
                    // toggle() goes through the checkbox listener, which records the new state and
                    // reports it with checkItem.
                    checkBox.toggle();
                    if (!checkBox.isChecked() && mListener != null) {
                    }
                } else {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            }
        });
        // No divider is drawn under the last row.
        if(position == mPlanList.size()-1){
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        SelectableRoundedImageView iconIv;
        ImageView newIv;
        ImageView hotIv;
        TextView nameTv;
        TextView descrptionTv;
        ImageView deleteIv;
        CheckBox checkBox;
        RelativeLayout planLayout;
        View line;
    }


    /**
     * Redraws every row so the checkboxes show or hide together. The checked states are kept.
     */
    public void setEditable(boolean isEdit) {
        mEditMode = isEdit;
        notifyDataSetChanged();
    }

    public void setData(List<PlanBookBean.Plan> planList, boolean[] checkedArr) {
        // A null list is ignored, and the previous list and array stay in use.
        if (planList != null) {
            mPlanList = planList;
            mCheckedArr = checkedArr;
            notifyDataSetChanged();
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void checkItem(int position, boolean isChecked);
    }

    /**
     * Both helpers call setVisibility only when the visibility actually changes.
     */
    public void setViewGone(View tagView) {
        if (tagView.getVisibility() != View.GONE) {
            tagView.setVisibility(View.GONE);
        }
    }

    public void setViewVisibility(View tagView) {
        if (tagView.getVisibility() != View.VISIBLE) {
            tagView.setVisibility(View.VISIBLE);
        }
    }
}
