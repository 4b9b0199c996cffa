/*
 * Builds a sectioned list of unfinished personal schedules for a swipeable list view. setData
 * groups the schedules by reminder day, or into an expired bucket, and sorts the groups. It then
 * flattens them into Bean rows of three kinds: a group header, a schedule item, and a divider
 * after each group. The slide-adapter overrides choose a layout and swipe mode from each row's
 * type, and getView fills recycled rows through cached holders. Item rows offer a confirmed delete
 * and a done checkbox, and both report through the OnOperateCallback given to
 * setOnOperateCallback.
 */
package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PersonalSchedule;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalScheduleAdapter extends SlideBaseAdapter {

    /**
     * Group keys are written and parsed back with this pattern, so header titles must match it
     * exactly.
     */
    private static final String DATE_FORMATE_SHORT = "yyyy年MM月dd日";
    /**
     * Row type ids are returned straight from getItemViewType, so they must stay in
     * 0..TYPE_COUND-1 for the ListView's recycler.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_DIVER = 2;
    private static final int TYPE_COUND = 3;
    private static final String DATE_FORMATE = "yyyy/MM/dd HH:mm";
    /**
     * Key and label of the expired group; since it is not a date, parsing it in loadGroupView
     * throws and the title is shown unchanged.
     */
    private static final String UN_FINISHED_TODO = "已过期";
    private SimpleDateFormat mSimpleDateFormat;
    private Activity mActivity;
    /**
     * Flattened rows in display order; a list position indexes straight into this list.
     */
    private List<Bean> mBeanList;
    private LayoutInflater mInflater;
    private SimpleDateFormat mDateFormat;
    private OnOperateCallback mCallback;

    public PersonalScheduleAdapter(Activity activity) {
        super(activity);
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(mActivity);
        this.mSimpleDateFormat = new SimpleDateFormat(DATE_FORMATE);
        this.mDateFormat = new SimpleDateFormat(DATE_FORMATE_SHORT);
        this.mBeanList = new ArrayList<>(1);
    }

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        Bean bean = (Bean) getItem(position);
        return bean.getType() == TYPE_CHILD ? SlideListView.SlideMode.RIGHT : SlideListView.SlideMode.NONE;
    }

    @Override
    public int getFrontViewId(int position) {
        Bean bean = (Bean) getItem(position);
        int id = 0;
        switch (bean.getType()) {
            case TYPE_GROUP:
                id = R.layout.personal_schedule_group;
                break;
            case TYPE_CHILD:
                id = R.layout.personal_schedule_item;
                break;
            case TYPE_DIVER:
                id = R.layout.personal_schedule_item_diver;
                break;
        }
        return id;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        Bean bean = (Bean) getItem(position);
        return bean.getType() == TYPE_CHILD ? R.layout.personal_schedule_item_delete : 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUND;
    }

    @Override
    public int getItemViewType(int position) {
        Bean bean = mBeanList.get(position);
        return bean.getType();
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CHILD:
                view = loadChildView(position, convertView);
                break;
            case TYPE_GROUP:
                view = loadGroupView(position, convertView);
                break;
            case TYPE_DIVER:
                view = loadDiver(position, convertView);
                break;
        }
        return view;
    }

    /**
     * Divider rows carry no data, so a recycled view is returned as it is.
     */
    private View loadDiver(int position, View convertView) {
        View view = convertView;
        if (view == null) {
            view = createConvertView(position);
        }
        return view;
    }

    private View loadGroupView(int position, View convertView) {
        View view = convertView;
        GroupHolder holder = null;
        if (view == null) {
            view = createConvertView(position);
            holder = new GroupHolder();
            holder.groupTv = (TextView) view.findViewById(R.id.personal_schedule_group_tv);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        Bean bean = (Bean) getItem(position);
        // The title is parsed back into a day so it can be relabelled relative to now, with the
        // time passed to Utils in seconds.
        String title = bean.title;
        try {
            Date date = mDateFormat.parse(title);
            long time = date.getTime() / 1000;
            if (TextUtils.equals(UN_FINISHED_TODO, title)) {
                title = UN_FINISHED_TODO;
            } else if (Utils.isToday("" + time)) {
                title = "今天";
            } else if (Utils.isTomorrow("" + time)) {
                title = "明天";
            } else if (Utils.isYesterday("" + time)) {
                title = "昨天";
            } else if (Utils.isThisYear("" + time)) {
                // drop the year prefix for dates in the current year
                title = title.substring("2016年".length(), title.length());
            } else if (TextUtils.equals("1970年01月01日", title)) {
                title = "未设置提醒时间";
            } else {
                title = bean.title;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.groupTv.setText(title);
        return view;
    }

    private View loadChildView(int position, View convertView) {
        View view = convertView;
        ChildHolder holder = null;
        if(view == null) {
            view = createConvertView(position);
            holder = new ChildHolder();
            holder.checkbox = (CheckBox) view.findViewById(R.id.personal_schedule_item_cb);
            holder.addTimeTv = (TextView) view.findViewById(R.id.personal_schedule_item_add_time_tv);
            holder.warTimeTv = (TextView) view.findViewById(R.id.personal_schedule_item_war_time_tv);
            holder.contentTv = (TextView) view.findViewById(R.id.personal_schedule_item_content_iv);
            holder.deleteTv = (TextView) view.findViewById(R.id.personal_schedule_item_delete_tv);
            holder.diver = view.findViewById(R.id.personal_schedule_item_diver);
            holder.cbLayout = (RelativeLayout) view.findViewById(R.id.personal_schedule_item_cb_layout);
            view.setTag(holder);
        }else {
            holder = (ChildHolder) view.getTag();
        }

        // Holders are reused across rows, so every field and listener below is reset on each bind.
        final Bean bean = (Bean) getItem(position);
        final PersonalSchedule personalSchedule = bean.personalSchedule;
        long time;
        // An empty or "0" warnTime counts as no reminder, and the time text view is disabled for
        // it.
        boolean noWarnTime = TextUtils.isEmpty(personalSchedule.warnTime) || TextUtils.equals("0", personalSchedule.warnTime);
        if (noWarnTime) {
            holder.warTimeTv.setEnabled(false);
        } else {
            holder.warTimeTv.setEnabled(true);
        }

        String warnTime;
        if (noWarnTime) {
            time = 0;
            warnTime = "未设置提醒时间";
        } else {
            // warnTime and addTime are stored in seconds, so they are scaled to milliseconds for
            // Date.
            time = Utils.parseLong(personalSchedule.warnTime) * 1000;
            // Past reminders show the full date. Future ones show only HH:mm, since the header
            // above them already names the day.
            if (Utils.isPast(personalSchedule.warnTime)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                warnTime = dateFormat.format(new Date(time));
            }else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                warnTime = dateFormat.format(new Date(time));
            }
        }
        holder.warTimeTv.setText(warnTime);

        long addTimeL = Utils.parseLong(personalSchedule.addTime) * 1000;
        String addTime = mSimpleDateFormat.format(new Date(addTimeL));
        holder.addTimeTv.setText(addTime);
        holder.contentTv.setText(personalSchedule.contents);

        // The inner divider shows only between two consecutive schedule rows. The last row of a
        // group is followed by a divider row, so it hides its divider, and the size check keeps
        // position + 1 in range.
        if (position + 1 == mBeanList.size()) {
            setViewInvisible(holder.diver);
        }else {
            if (TYPE_CHILD == mBeanList.get(position + 1).getType()) {
                setViewVisibility(holder.diver);
            }else {
                setViewInvisible(holder.diver);
            }
        }

        if (holder.deleteTv != null) {
            // The listener is replaced on every bind so it captures this row's bean rather than
            // one a recycled view last showed.
            holder.deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CommonDialogView tipsDialog = new CommonDialogView(mActivity);
                    tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                        @Override
                        public void onDone() {
                            // Confirming reports the schedule and closes the dialog; cancel does
                            // nothing here.
                            if (mCallback != null) {
                                mCallback.onDelete(bean.personalSchedule);
                            }
                            tipsDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    tipsDialog.show();
                    tipsDialog.setContentText("是否确认删除该待办事项");
                }
            });
        }

        final ChildHolder holder1 = holder;
        // The old listener is still attached at this point, so resetting a recycled checked box
        // only fires it with false, which is ignored.
        holder.checkbox.setChecked(false);
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking reports, handing over the checkbox together with the schedule;
                // unchecking is never reported.
                if (isChecked && mCallback != null) {
                    mCallback.onDone(personalSchedule, holder1.checkbox);
                }
            }
        });

        // Tapping the surrounding layout toggles the box, which goes through the same change
        // listener.
        holder.cbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder1.checkbox.toggle();
            }
        });
        return view;
    }

    public void setData(List<PersonalSchedule> personalSchedules) {
        // A null list leaves the current rows untouched.
        if (personalSchedules == null) {
            return;
        }
        // A HashMap loses key order, which is why the keys are sorted below.
        Map<String, List<PersonalSchedule>> map = new HashMap<>(1);
        for (final PersonalSchedule personalSchedule : personalSchedules) {
            if (personalSchedule.hasFinish()) {
                continue;
            }
            String key;
            // Reminders still ahead, or due today even if already past, are keyed by their day.
            // Other past ones go to the expired group, so a past reminder from today stays under
            // today.
            if ((!Utils.isPast(personalSchedule.warnTime) || Utils.isToday(personalSchedule.warnTime))) {
                long time = Utils.parseLong(personalSchedule.warnTime) * 1000;
                Date date = new Date(time);
                key = mDateFormat.format(date);
            }else {
                key = UN_FINISHED_TODO;
            }

            List<PersonalSchedule> personalScheduleList = null;
            if (map.containsKey(key)) {
                personalScheduleList = map.get(key);
            }else {
                personalScheduleList = new ArrayList<>(1);
                map.put(key, personalScheduleList);
            }
            personalScheduleList.add(personalSchedule);
        }

        List<String> keyList = new ArrayList<>(1);
        for (String key : map.keySet()) {
            keyList.add(key);
        }
        // expired group first, then dates in ascending order
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                long lScore = 0, rScore = 0;
                try {
                    // Formatting now and parsing it back gives midnight today in the same pattern
                    // and zone as the keys.
                    String nhs = mDateFormat.format(new Date());
                    Date nd = mDateFormat.parse(nhs);

                    if (TextUtils.equals(lhs, UN_FINISHED_TODO)) {
                        lScore = -Long.MAX_VALUE;
                    }else {
                        Date ld = mDateFormat.parse(lhs);
                        lScore = ld.getTime() - nd.getTime();
                    }

                    if (TextUtils.equals(rhs, UN_FINISHED_TODO)) {
                        rScore = -Long.MAX_VALUE;
                    } else {
                        Date rd = mDateFormat.parse(rhs);
                        rScore = rd.getTime() - nd.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return Long.compare(lScore / 1000, rScore / 1000);
            }
        });

        // Each group becomes a header, its items and a divider row. Only the expired group is
        // sorted by warning time; other groups keep the input order.
        mBeanList.clear();
        for (String key : keyList) {
            Bean bean = new Bean(TYPE_GROUP);
            bean.title = key;
            mBeanList.add(bean);
            List<PersonalSchedule> personalScheduleList = map.get(key);
            if (TextUtils.equals(key, UN_FINISHED_TODO)) {
                Collections.sort(personalScheduleList, PersonalSchedule.mCompareWarningTime);
            }
            for (PersonalSchedule personalSchedule : personalScheduleList) {
                Bean bean1 = new Bean(TYPE_CHILD);
                bean1.personalSchedule = personalSchedule;
                mBeanList.add(bean1);
            }
            Bean bean1 = new Bean(TYPE_DIVER);
            mBeanList.add(bean1);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true if text equals any of params, and false when params is empty.
     */
    private boolean isEquals(String text, String... params) {
        boolean equals = false;
        for (String param : params) {
            if (TextUtils.equals(text, param)) {
                equals = true;
                break;
            }
        }
        return equals;
    }

    public void setOnOperateCallback(OnOperateCallback callback) {
        mCallback = callback;
    }

    /**
     * One list row. title is set only on headers and personalSchedule only on items; a divider row
     * has neither.
     */
    public class Bean {

        private int type;
        public String title;
        public PersonalSchedule personalSchedule;

        public Bean(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Views cached per item row; deleteTv is null-checked before a listener is attached.
     */
    private class ChildHolder {
        CheckBox checkbox;
        TextView addTimeTv;
        TextView warTimeTv;
        TextView contentTv;
        TextView deleteTv;
        View diver;
        RelativeLayout cbLayout;
    }

    private class GroupHolder {
        TextView groupTv;
    }

    /**
     * Receives a checked item (onDone) and a confirmed delete (onDelete); calls are skipped while
     * no callback is set.
     */
    public interface OnOperateCallback {
        void onDone(PersonalSchedule personalSchedule, CheckBox checkBox);
        void onDelete(PersonalSchedule personalSchedule);
    }
    /**
     * These visibility helpers ignore null and change a view only when its visibility differs.
     */
    public void setViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }
    public void setViewInvisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }
    public void setViewVisibility(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
