/*
 * Backs a slide-to-reveal list of personal schedule history entries. setData sorts the given list
 * by add time and stores it, getView fills a recycled row from each entry, and taps are forwarded
 * through OnAdapterCallback. Every row uses the same front layout plus a delete layout revealed by
 * sliding right. The mEditMode flag, changed by setEditable, is read on every bind: it shows each
 * row's delete icon and turns off row clicks, so both depend on the last setEditable call.
 */
package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.PersonalSchedule;
import cn.zalsazo.maibaoxian.utils.Utils;

import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonalScheduleHistoryAdapter extends SlideBaseAdapter{

    /**
     * When true, rows show their delete icon and ignore taps on the row body; it changes only
     * through setEditable, which rebinds all rows.
     */
    private boolean mEditMode = false;

    private LayoutInflater mInflater;
    private List<PersonalSchedule> mPersonalScheduleList;
    /**
     * Used for the add time. formateTime styles the first five characters, which this pattern
     * makes the HH:mm part, so the pattern and that span offset must change together.
     */
    private static final String DATE_FORMATE = "HH:mm yyyy/MM/dd";
    private static final String DATE_FORMATE_LONG = "yyyy/MM/dd E HH:mm";

    /**
     * Created once per adapter; both formats use the default locale and time zone.
     */
    private SimpleDateFormat mAddTimeFormate;
    private SimpleDateFormat mWarTimeFormat;

    private OnAdapterCallback mCallback;

    public PersonalScheduleHistoryAdapter(Activity activity){
        super(activity);
        mInflater = LayoutInflater.from(activity);
        mAddTimeFormate = new SimpleDateFormat(DATE_FORMATE);
        mWarTimeFormat = new SimpleDateFormat(DATE_FORMATE_LONG);
    }

    @Override
    public int getCount() {
        // Zero until setData supplies a list, so getItem is not reached while there is no list.
        return mPersonalScheduleList == null ? 0 : mPersonalScheduleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersonalScheduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row slides the same way, so only the right back view id below names a layout to
     * reveal.
     */
    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        return SlideListView.SlideMode.RIGHT;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.personal_schedule_history_item;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.personal_schedule_item_delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row comes from the base class's createConvertView rather than the inflater. The
        // holder caches view lookups on the tag so recycled rows skip findViewById.
        if(convertView == null){
            convertView = createConvertView(position);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.personal_schedule_history_layout);
            holder.deleteIv = (ImageView)convertView.findViewById(R.id.personal_schedule_history_delete_iv);
            holder.warTime = (TextView)convertView.findViewById(R.id.personal_schedule_history_war_time_tv);
            holder.addTime = (TextView)convertView.findViewById(R.id.personal_schedule_history_add_time_tv);
            holder.contentTv = (TextView)convertView.findViewById(R.id.personal_schedule_history_content_tv);
            holder.remarkTv = (TextView)convertView.findViewById(R.id.personal_schedule_history_remark_tv);
            holder.rightDeleteTv = (TextView)convertView.findViewById(R.id.personal_schedule_item_delete_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final PersonalSchedule personalSchedule = (PersonalSchedule) getItem(position);

        if(mEditMode){
            holder.deleteIv.setVisibility(View.VISIBLE);

        }else{
            holder.deleteIv.setVisibility(View.GONE);
        }
        // Listeners are attached again on every bind because a recycled row may now show a
        // different position, and each listener captures the current position value.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.onItemDelete(position);
                }
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the row body does nothing, so only the delete controls act.
                if(!mEditMode && mCallback != null){
                    mCallback.onItemClick(position);
                }
            }
        });

        // The add-time view's enabled state follows whether the schedule is finished; its text is
        // set either way.
        if(personalSchedule.hasFinish()){
            holder.addTime.setEnabled(true);
        }else{
            holder.addTime.setEnabled(false);
        }

        holder.addTime.setText(formateTime(personalSchedule.addTime));

        // An empty value or the string "0" both mean no reminder. Otherwise the value is read as
        // seconds, so "60" becomes 60000 ms before it is formatted with the long pattern.
        if(TextUtils.isEmpty(personalSchedule.warnTime) || TextUtils.equals("0", personalSchedule.warnTime)){
            holder.warTime.setEnabled(false);
            holder.warTime.setText("未设置提醒时间");
        }else{
            holder.warTime.setEnabled(true);
            long time = Utils.parseLong(personalSchedule.warnTime) * 1000L;
            String str = mWarTimeFormat.format(new Date(time));
            holder.warTime.setText(str);

        }

        holder.contentTv.setText(personalSchedule.contents);
        // The remark is hidden when empty so a recycled row never shows a previous entry's remark.
        if(TextUtils.isEmpty(personalSchedule.remark)){
            holder.remarkTv.setVisibility(View.GONE);
        }else{
            holder.remarkTv.setVisibility(View.VISIBLE);
            holder.remarkTv.setText(String.format("备注：%s", personalSchedule.remark));
        }

        // The delete text belongs to the slide-revealed back layout and may not be found in this
        // row, hence the null check. When it is present, it reports the same delete as the icon.
        if(holder.rightDeleteTv != null){
            holder.rightDeleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback != null){
                        mCallback.onItemDelete(position);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Turns a seconds string into a two-style label. The first five characters, the hour and
     * minute from DATE_FORMATE, get the first color at 16dp. Everything from index 5 to the end
     * gets the second color at 12dp.
     */
    private SpannableString formateTime(String timeStr){
        long time = Utils.parseLong(timeStr) * 1000L;
        String str = mAddTimeFormate.format(new Date(time));
        SpannableString spannableString = new SpannableString(str);

        //设置样式
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        spannableString.setSpan(sizeSpan, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        spannableString.setSpan(span2, 5, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(12, true);
        spannableString.setSpan(sizeSpan2, 5, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * Keeps the caller's list itself and sorts it in place with PersonalSchedule.mCompareAddTime,
     * so the caller sees the new order. The list must not be null, and later edits to it only show
     * after another notify.
     */
    public void setData(List<PersonalSchedule> personalScheduleList){
        mPersonalScheduleList = personalScheduleList;
        Collections.sort(mPersonalScheduleList, PersonalSchedule.mCompareAddTime);
        notifyDataSetChanged();
    }

    public void setOnAdapterCallback(OnAdapterCallback onItemClickListener){
        mCallback = onItemClickListener;
    }

    /**
     * Redraws every row so delete icons and click handling switch together.
     */
    public void setEditable(boolean editable){
        mEditMode = editable;
        notifyDataSetChanged();
    }

    /**
     * Positions refer to the list after setData has sorted it; because the sort is in place, they
     * index the caller's list in that new order.
     */
    public interface OnAdapterCallback{
        void onItemClick(int position);
        void onItemDelete(int position);
    }

    private class ViewHolder{

        RelativeLayout layout;
        ImageView deleteIv;

        TextView warTime;
        TextView addTime;
        TextView contentTv;

        TextView remarkTv;

        TextView rightDeleteTv;

    }

}
