/*
 * Shows a dialog with four wheels: date, 上午/下午, hour 1–12 and minute 0–59. It turns the picked
 * values into a Calendar for an OnDatePickedListener. The first show() builds the dialog through
 * init(), which looks up the views, attaches the hour-wheel listener and fills the lists, in that
 * order. show() then presets every wheel to the time fifteen minutes from now. The hour listener
 * and show() share mLastHour, so only landing on "12" by scrolling flips the 上午/下午 wheel. OK runs
 * commit(), which rebuilds a Calendar from the wheels, rejects a past time with a toast and
 * otherwise hands it to the listener and closes.
 */
package cn.zalsazo.maibaoxian.main.todo.personalschedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;
import cn.zalsazo.maibaoxian.view.datepicker.OnLoopScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择器
 *
 */
public class DatePickerDialog implements View.OnClickListener {

    /**
     * Pattern for every date entry after "今天". E adds the weekday name in the default locale,
     * since the formatter is built without an explicit locale.
     */
    private static final String DATE_FORMATE = "MM月dd日 E";
    private static final String DATE_FORMATE_LONG = "yyyy年MM月dd日 E";
    /**
     * Number of date entries: today plus the next 1499 days, so position n always means today + n
     * days.
     */
    private static final int DATE_OFFSET_LIMIT = 1500;
    private static final int TEXT_SIZE = 18;

    /**
     * Built by init() on the first show() and reused after that. It stays null until then, which
     * dismiss() checks.
     */
    private AlertDialog mDialog;
    private SimpleDateFormat mSimpleDateFormate;
    private Activity mActivity;
    private LoopView mMinuteLoopView;
    private LoopView mHourLoopView;
    private LoopView mDateLoopView;
    private LoopView mAmPmLoopView;
    private OnDatePickedListener mListener;
    private boolean mIsMorning = true;
    /**
     * Hour position last seen. show() sets it to the preset position, so presetting onto "12" is
     * not taken as a move and does not flip 上午/下午.
     */
    private int mLastHour;


    public DatePickerDialog(Activity activity) {
        mActivity = activity;
        mSimpleDateFormate = new SimpleDateFormat(DATE_FORMATE);
    }

    private void init() {
        // The dialog is shown before the custom layout goes on its window. Otherwise AlertDialog
        // would replace that layout with its own content when it is first shown.
        mDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.date_picker_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        // The order matters: onInitListeners reads mHourLoopView, so onInitViews must run first,
        // and onInitData fills views that must already be found.
        View decorView = mDialog.getWindow().getDecorView();
        onInitViews(decorView);
        onInitListeners(decorView);
        onInitData();
    }

    public void onInitViews(View decorView) {
        mDateLoopView = ((LoopView) decorView.findViewById(R.id.date_picker_date));
        mAmPmLoopView = ((LoopView) decorView.findViewById(R.id.date_picker_am_pm));
        mHourLoopView = ((LoopView) decorView.findViewById(R.id.date_picker_hour));
        mMinuteLoopView = ((LoopView) decorView.findViewById(R.id.date_picker_minute));

        mDateLoopView.setNotLoop();
        mAmPmLoopView.setNotLoop();

        mDateLoopView.setTextSize(TEXT_SIZE);
        mAmPmLoopView.setTextSize(TEXT_SIZE);
        mHourLoopView.setTextSize(TEXT_SIZE);
        mMinuteLoopView.setTextSize(TEXT_SIZE);
    }

    public void onInitListeners(View decorView) {
        decorView.findViewById(R.id.date_picker_ok_tv).setOnClickListener(this);
        decorView.findViewById(R.id.date_picker_cancel_tv).setOnClickListener(this);
        //12点切换上下午
        mHourLoopView.setOnLoopScrollListener(new OnLoopScrollListener() {
            @Override
            public void onScroll(int item) {
                Log.v("onScroll：", "" + item);
                // Hour position 11 holds "12". Moving onto it from any other position flips the
                // 上午/下午 wheel, as a clock does when passing 12. Comparing with mLastHour keeps
                // repeated callbacks on the same position from flipping it again. The flip starts
                // from what the 上午/下午 wheel shows now.
                if (item == 11 && item != mLastHour) {
                    mIsMorning = mAmPmLoopView.getSelectedItem() == 1;
                    if (mIsMorning) {
                        mAmPmLoopView.setInitPosition(0);
                    } else {
                        mAmPmLoopView.setInitPosition(1);
                    }
                    mAmPmLoopView.invalidate();
                }
                mLastHour = item;
            }
        });
    }

    /**
     * Fills each wheel and puts it at position 0. show() then replaces these positions with the
     * time fifteen minutes ahead.
     */
    public void onInitData() {
        mDateLoopView.setDataList(getDateList());
        mAmPmLoopView.setDataList(getAmPmList());
        mHourLoopView.setDataList(getHourList());
        mMinuteLoopView.setDataList(getMinuteList());

        mDateLoopView.setState(1);
        mDateLoopView.setInitPosition(0);
        mAmPmLoopView.setInitPosition(0);
        mHourLoopView.setInitPosition(0);
        mMinuteLoopView.setInitPosition(0);
    }

    /**
     * Walks a Calendar forward one day per entry: entry 0 reads "今天" and entry n is today + n days
     * formatted with DATE_FORMATE. commit() relies on this index-to-day mapping.
     */
    private ArrayList<String> getDateList() {
        ArrayList<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.get(Calendar.YEAR);
        for (int i = 0; i < DATE_OFFSET_LIMIT; i++) {
            String date;
            if (i == 0) {
                date = "今天";
            } else {
                date = mSimpleDateFormate.format(c.getTime());
            }
            list.add(date);
            // Calendar.add on DAY_OF_YEAR rolls over into the next year, so the list runs on past
            // 31 December.
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        return list;
    }

    private ArrayList<String> getAmPmList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("上午");
        list.add("下午");

        return list;
    }

    /**
     * Labels "1" to "12", so position p shows p + 1. show() computes positions from this mapping,
     * while commit() parses the label text.
     */
    private ArrayList<String> getHourList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(i + "");
        }

        return list;
    }

    private ArrayList<String> getMinuteList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list.add(i + "");
        }

        return list;
    }

    /**
     * On the first call init() fills every wheel first, so the presets below act on populated
     * views.
     */
    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }
        // Presets use now + 15 minutes. At 23:50 the target is 00:05 the next day, so the date
        // wheel goes to position 1, the other wheels to 上午 and hour position 11 ("12"), and minute
        // to 5.
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_YEAR);
        c.add(Calendar.MINUTE, 15);
        mDateLoopView.setInitPosition(c.get(Calendar.DAY_OF_YEAR) == today ? 0 : 1);

        int amPmPos = c.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0;
        mAmPmLoopView.setInitPosition(amPmPos);

        int pos;
        // 14:30 gives (14 + 11) % 12 = 1, which shows "2", with the 下午 position set just above;
        // 12:xx and 00:xx give 11, which shows "12".
        pos = (c.get(Calendar.HOUR_OF_DAY) + 11) % 12;
        mHourLoopView.setInitPosition(pos);
        mLastHour = pos;

        pos = c.get(Calendar.MINUTE);
        mMinuteLoopView.setInitPosition(pos);
    }

    /**
     * Does nothing before the first show() or when the dialog is already hidden.
     */
    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_picker_cancel_tv:
                dismiss();
                break;
            case R.id.date_picker_ok_tv:
                commit();
                break;
        }
    }

    /**
     * Rebuilds the picked moment on a fresh Calendar set to now: the date wheel adds days, then
     * the hour and minute are set. Seconds and milliseconds are kept from the moment this method
     * started.
     */
    private void commit() {
        Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        final int currentDayOfYear = c.get(Calendar.DAY_OF_YEAR);
        final int fullDayOfYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);

        String dateString = mDateLoopView.getSelectedName();
        // "今天" is entry 0, so this branch keeps the current day by resetting to a new Date instead
        // of adding days.
        if (TextUtils.equals("今天", dateString)) {
            Date date = new Date();
            c.setTime(date);
        } else {
            // The position equals days after today. For example, position 3 adds three days,
            // across a month or year end as well.
            int changeItem = mDateLoopView.getSelectedItem();
            c.add(Calendar.DAY_OF_YEAR, changeItem);
        }

        //小时
        String hour = mHourLoopView.getSelectedString();
        // Parsed from the shown label rather than the position, so the label text must stay
        // numeric.
        int hourInt = Integer.parseInt(hour) % 12;
        int position = mAmPmLoopView.getSelectedItem();
        // Position 1 is 下午. For example, "3" with 下午 becomes HOUR_OF_DAY 15; "12" is 0 with
        // 上午 (midnight) and 12 with 下午 (noon).
        if (1 == position) {
            hourInt += 12;
        }

        c.set(Calendar.HOUR_OF_DAY, hourInt);

        //分钟
        String min = mMinuteLoopView.getSelectedString();
        int minInt = Integer.parseInt(min);
        c.set(Calendar.MINUTE, minInt);

        Date commitDate = c.getTime();
        Date currentDate = new Date();
        // A past time keeps the dialog open and shows a toast. Otherwise the listener, when set,
        // gets the Calendar and the dialog closes.
        if (commitDate.getTime() < currentDate.getTime()) {
            showToast("设置提醒时间不能是已过期时间");
        } else if (mListener != null) {
            mListener.onDatePicked(c);
            dismiss();
        }
    }


    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void logMessage(String msg) {}

    /**
     * commit() hands the Calendar only to the listener stored here, and closes the dialog only in
     * that case.
     */
    public void setOnDatePickedListener(OnDatePickedListener listener) {
        mListener = listener;
    }

    public interface OnDatePickedListener {
        void onDatePicked(Calendar date);
    }
}
