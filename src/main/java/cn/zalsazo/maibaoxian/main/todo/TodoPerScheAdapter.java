/*
 * Backs a list with a person's unfinished schedule items and binds each row's content and reminder
 * time. setData drops finished items, sorts the rest with PersonalSchedule.mCompareDefault and
 * refreshes the view; getView then binds the rows. getCount shows at most three rows, while
 * getExactlyCount reports how many unfinished items are held. Reminder times arrive as seconds and
 * are shown as month, day and time.
 */
package cn.zalsazo.maibaoxian.main.todo;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PersonalSchedule;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TodoPerScheAdapter extends BaseAdapter {

    private static final String PATTERN = "MM.dd HH:mm";

    private LayoutInflater mInflater;

    private SimpleDateFormat mSimpleDateFromat;

    private List<PersonalSchedule> mData;

    public TodoPerScheAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        mSimpleDateFromat = new SimpleDateFormat(PATTERN);
        mData = new ArrayList();
    }

    @Override
    public int getCount() {
        // Caps the visible rows at three: with five items getCount returns 3, so getView is only
        // asked for positions 0 to 2.
        return mData == null ? 0 : (mData.size() > 3 ? 3 : mData.size());
    }

    /**
     * Returns the full size of the filtered list, unlike getCount; with five unfinished items it
     * gives 5.
     */
    public int getExactlyCount() {
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no convertView is offered, and its two text views are
        // cached in a ViewHolder tag so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.todo_per_sche_item, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.todo_per_sche_title_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.todo_per_sche_date_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置数据
        PersonalSchedule personalSchedule = (PersonalSchedule) getItem(position);
        holder.titleTv.setText(personalSchedule.contents);
        // warnTime holds seconds; multiplying by 1000 gives the milliseconds Date expects, so
        // 1700000000 becomes 1700000000000.
        long warnTimeMillis = Utils.parseLong(personalSchedule.warnTime) * 1000;
        holder.dateTv.setText(mSimpleDateFromat.format(new Date(warnTimeMillis)));

        // Both branches set the colour because a recycled row keeps whatever colour its previous
        // item left on it.
        if (personalSchedule.needHighLight()) {
            holder.titleTv.setTextColor(Color.parseColor("#fd9840"));
            holder.dateTv.setTextColor(Color.parseColor("#fd9840"));
        } else {
            holder.titleTv.setTextColor(Color.parseColor("#666666"));
            holder.dateTv.setTextColor(Color.parseColor("#666666"));
        }

        return convertView;
    }

    public void setData(List<PersonalSchedule> personalScheduleList) {
        // A null list is ignored and the current rows stay. Otherwise the old data is replaced,
        // not merged, and only unfinished items are kept before sorting.
        if (personalScheduleList != null) {
            mData.clear();
            for (PersonalSchedule personalSchedule : personalScheduleList) {
                if (!personalSchedule.hasFinish()) {
                    mData.add(personalSchedule);
                }
            }
            //在这里对数据进行一次排序
            Collections.sort(mData, PersonalSchedule.mCompareDefault);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView titleTv;
        TextView dateTv;
    }
}
