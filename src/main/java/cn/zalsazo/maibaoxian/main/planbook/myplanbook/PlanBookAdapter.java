/*
 * Backs a list of plan-book groups, one row per client name, each showing the group's first plan
 * as icon and name plus the number of plans. setData takes a name-to-plans map and a checked-state
 * array indexed by row. Rows read the map through mNames, which fixes the position of each name.
 * In edit mode each row shows a checkbox whose state lives in that array, and a row click toggles
 * it. Outside edit mode a click goes to the listener's onItemClick with the position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanBookAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds the keys of mPlanBook in the map's iteration order. A row's position indexes both this
     * list and mCheckedArr.
     */
    private List<String> mNames;
    private Map<String, List<PlanBookBean.Plan>> mPlanBook;
    private boolean mEditMode = false;
    private OnItemClickListener mListener;
    /**
     * The same array object the caller passed to setData, so checks made here are visible to the
     * caller. Its length must cover every name.
     */
    private boolean[] mCheckedArr;

    public PlanBookAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mNames = new ArrayList<>(1);
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole List of plans for that row's name, not a single plan.
        return mPlanBook.get(mNames.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row looks its child views up once and keeps them in its tag; recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.planbook_item, null);
            holder = new ViewHolder();
            holder.imgPlanBook = (ImageView) convertView.findViewById(R.id.img_planbook);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_planbook_num);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item_cb);
            holder.planLayout = (LinearLayout) convertView.findViewById(R.id.plan_layout);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        List<PlanBookBean.Plan> planList = (List<PlanBookBean.Plan>) getItem(position);
        // The group's first plan supplies the icon, name and sex, so a group must hold at least
        // one plan.
        PlanBookBean.Plan plan = planList.get(0);
        String age = "";
        if (!TextUtils.isEmpty(plan.cli_age)) {
            age = plan.cli_age;
        }
        String sexy = "";
        if ("0".equals(plan.cli_sex)) {
            sexy = "女";
        } else if ("1".equals(plan.cli_sex)) {
            sexy = "男";
        }
        Utils.setIconImg(sexy, age, holder.imgPlanBook);
        String name = TextUtils.isEmpty(plan.cli_name) ? "其他" : plan.cli_name;
        holder.tvName.setText(name);
        holder.tvNum.setText(planList.size() + "张");
        if (mEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked. On a recycled row, the state written back
        // therefore goes to this position and not to the row's previous one.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckedArr[position] = isChecked;
            }
        });
        holder.checkBox.setChecked(mCheckedArr[position]);

        final CheckBox checkBox = holder.checkBox;
        holder.planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode) {
                    // toggle() fires the listener above first, so mCheckedArr already holds the
                    // new state. An uncheck then tells the listener that not all rows are selected
                    // any more.
                    checkBox.toggle();
                    if (!checkBox.isChecked() && mListener != null) {
                        mListener.isSelectAll(false);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onItemClick(PlanBookAdapter.this, position);
                    }
                }
            }
        });

        // The divider is hidden only under the last row.
        if(position == mNames.size()-1){
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgPlanBook;
        TextView tvName;
        TextView tvNum;
        CheckBox checkBox;
        LinearLayout planLayout;
        View line;
    }


    /**
     * Redraws all rows so the checkboxes appear or vanish together. The checked array is left as
     * it is.
     */
    public void setEditable(boolean isEdit) {
        mEditMode = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds mNames from the map keys on every call, so positions follow the new map's order.
     */
    public void setData(Map<String, List<PlanBookBean.Plan>> planInfo, boolean[] checkedArr) {
        mPlanBook = planInfo;
        mNames.clear();
        Set<String> names = mPlanBook.keySet();
        for (String name : names) {
            mNames.add(name);
        }
        if (planInfo != null) {
            mCheckedArr = checkedArr;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void isSelectAll(boolean isSelectAll);

        void onItemClick(PlanBookAdapter adapter, int position);
    }
}
