/*
 * Shows a bottom popup with three non-looping wheels for year, month and day, limited to a
 * start-to-end range and positioned on a current date. Callers set the start, end and current
 * dates as yyyyMMdd strings, then call prepare() before show(). prepare fills the year wheel. From
 * then on the listeners chain the wheels: choosing a year refills the months, and choosing a month
 * refills the days. Closing the popup restores the window's dim. The listener then gets either the
 * three selected strings, when the popup was closed by the complete button, or cancel otherwise.
 */
package cn.zalsazo.maibaoxian.web;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;
import cn.zalsazo.maibaoxian.view.datepicker.OnLoopSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerWindow implements View.OnClickListener {

    private static final String DATE_FORMATE = "yyyyMMdd";

    private static final int TEXT_SIZE = 18;


    private Activity mActivity;
    private PopupWindow mWindow;
    private LoopView mYearLv;
    private LoopView mMonthLv;
    private LoopView mDayLv;
    private View mView;

    private OnDateSelectedListener mListener;

    /**
     * Set by onClick just before dismissing. show() resets it, so any other dismissal, such as an
     * outside touch or back, reports cancel.
     */
    private boolean mDismissFromOk;

    /**
     * All three must be set before prepare(), since the parse methods read them.
     */
    private Calendar mStartDate;
    private Calendar mEndDate;
    private Calendar mCurrentDate;


    private ArrayList<String> mYearList;
    private ArrayList<String> mMonthList;
    private ArrayList<String> mDayList;

    private SimpleDateFormat mDateFormate;

    public DatePickerWindow(Activity activity) {
        mActivity = activity;
        mDateFormate = new SimpleDateFormat(DATE_FORMATE);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {

        mView = LayoutInflater.from(mActivity).inflate(R.layout.date_picker_window, null);

        mYearLv = (LoopView) mView.findViewById(R.id.date_picker_window_year_lv);
        mMonthLv = (LoopView) mView.findViewById(R.id.date_picker_window_month_lv);
        mDayLv = (LoopView) mView.findViewById(R.id.date_picker_window_day_lv);

        mWindow = new PopupWindow(mView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true); // 加入此行，使得popupWindow的取消事件能够响应。
        // A non-null background lets the focusable popup close on an outside touch or on back,
        // which reaches onDismiss as a cancel.
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                if (mListener != null) {
                    if (!mDismissFromOk)
                        mListener.cancel();
                    else {
                        // Values come straight from the wheel items, so month and day are
                        // unpadded, e.g. "3" rather than "03".
                        mListener.onSelected(mYearLv.getSelectedString(), mMonthLv.getSelectedString(), mDayLv.getSelectedString());
                    }
                }
            }
        });
    }

    private void initListener() {
        mView.findViewById(R.id.address_window_close_tv).setOnClickListener(this);
        mView.findViewById(R.id.address_window_compelete_tv).setOnClickListener(this);

        mYearLv.setOnLoopSelectedListener(new OnLoopSelectedListener() {
            @Override
            public void onItemSelect(int item) {
                // The month range depends only on the year, so the month wheel is rebuilt from the
                // selected year.
                int year = Utils.parseInteger(mYearLv.getSelectedString());
                parseMonth(year);
            }
        });

        mMonthLv.setOnLoopSelectedListener(new OnLoopSelectedListener() {
            @Override
            public void onItemSelect(int item) {
                // The day range depends on both year and month, for example February's length in a
                // leap year.
                int year = Utils.parseInteger(mYearLv.getSelectedString());
                int month = Utils.parseInteger(mMonthLv.getSelectedString());
                parseDay(year, month);
            }
        });
    }


    /**
     * 处理某年月条件的日
     *
     * @param year
     * @param month
     */
    private void parseDay(int year, int month) {
        int startDay, endDay; //天数
        // Used only to ask how many days the chosen month has.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        // With start 20230315 and end 20230410, March 2023 gives days 15 to 31, April gives 1 to
        // 10, and any other month gives 1 to its last day. When start and end share a month, both
        // bounds come from them.
        if (year == mStartDate.get(Calendar.YEAR) && month == mStartDate.get(Calendar.MONTH) + 1) { //等于开始的年月
            startDay = mStartDate.get(Calendar.DAY_OF_MONTH);
            endDay = (year == mEndDate.get(Calendar.YEAR) && month == mEndDate.get(Calendar.MONTH) + 1)
                    ? mEndDate.get(Calendar.DAY_OF_MONTH) : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (year == mEndDate.get(Calendar.YEAR) && month == mEndDate.get(Calendar.MONTH) + 1) {
            startDay = 1;
            endDay = mEndDate.get(Calendar.DAY_OF_MONTH);
        } else {
            startDay = 1;
            endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        //添加天数
        mDayList.clear();
        for (int d = startDay; d <= endDay; d++) {
            mDayList.add(d + "");
        }
        mDayLv.setDataList(mDayList);
        // The wheel index is the current day's offset from startDay; e.g. current day 20 with
        // startDay 15 gives index 5, the item "20".
        mDayLv.setInitPosition(mCurrentDate.get(Calendar.DAY_OF_MONTH) - startDay);
    }


    /**
     * 处理某年条件的月
     *
     * @param year
     */
    private void parseMonth(int year) {
        int startMonth, endMonth; //月
        // With start 2022-11 and end 2024-02, year 2022 gives months 11 to 12, 2024 gives 1 to 2,
        // and 2023 gives 1 to 12.
        if (year == mStartDate.get(Calendar.YEAR)) { //等于开始的年
            startMonth = mStartDate.get(Calendar.MONTH) + 1;
            endMonth = year == mEndDate.get(Calendar.YEAR) ? mEndDate.get(Calendar.MONTH) + 1 : 12;
        } else if (year == mEndDate.get(Calendar.YEAR)) { //等于结束的年
            startMonth = 1;
            endMonth = mEndDate.get(Calendar.MONTH) + 1;
        } else {
            startMonth = 1;
            endMonth = 12;
        }
        //添加月
        mMonthList.clear();
        for (int m = startMonth; m <= endMonth; m++) {
            mMonthList.add(m + "");
        }
        mMonthLv.setDataList(mMonthList);
        // Calendar.MONTH is zero-based, hence the +1. A current month of March (2) with startMonth
        // 1 gives index 2 - 1 + 1 = 2, the item "3".
        mMonthLv.setInitPosition(mCurrentDate.get(Calendar.MONTH) - startMonth + 1, true);
    }


    /**
     * 添加年的列表
     */
    private void parseYear() {
        int startYear, endYear, currentYear;

        startYear = mStartDate.get(Calendar.YEAR);
        endYear = mEndDate.get(Calendar.YEAR);
        currentYear = mCurrentDate.get(Calendar.YEAR);

        //添加年
        mYearList.clear();
        for (int i = startYear; i <= endYear; i++) {
            mYearList.add(i + "");
        }
        mYearLv.setDataList(mYearList);
        // A range of 2020 to 2025 with current year 2023 gives index 3, the item "2023".
        mYearLv.setInitPosition(currentYear - startYear, true);
    }

    private void initData() {

        // The wheels stop at the ends of the range instead of wrapping around.
        mYearLv.setNotLoop();
        mMonthLv.setNotLoop();
        mDayLv.setNotLoop();

        mYearLv.setTextSize(TEXT_SIZE);
        mMonthLv.setTextSize(TEXT_SIZE);
        mDayLv.setTextSize(TEXT_SIZE);


        // Each list is cleared and refilled by its parse method and handed to its wheel again, so
        // the instances are reused.
        mYearList = new ArrayList<>();
        mMonthList = new ArrayList<>();
        mDayList = new ArrayList<>();
    }

    /**
     * Each setter returns this so the dates can be chained before prepare().
     */
    public DatePickerWindow setStartDate(String date) {
        mStartDate = parseDate(date);
        return this;
    }

    public DatePickerWindow setEndDate(String date) {
        mEndDate = parseDate(date);
        return this;
    }

    public DatePickerWindow setCurrentDate(String date) {
        mCurrentDate = parseDate(date);
        return this;
    }

    /**
     * 初始化时间选择器
     */
    public void prepare() {
        //初始化时间选择器
        parseYear();
    }

    public void show(View parent) {
        mDismissFromOk = false;
        // Dims the activity to 0.7 while the popup is open; onDismiss sets it back to 1.0.
        backgroundAlpha(0.7f);
        mWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 转换日
     *
     * @param date
     * @return
     */
    private Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        Date realDate = null;
        try {
            // A string that does not parse falls back to the current time, so a bad start, end or
            // current date becomes today.
            realDate = mDateFormate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            realDate = new Date();
        }
        calendar.setTime(realDate);
        return calendar;
    }

    //取消
    private void dismiss() {
        // Dismissing only a showing window keeps onDismiss, and so the listener call, from running
        // when nothing is open.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other id leaves the flag as it was; every click still closes the popup.
        if (id == R.id.address_window_close_tv) {
            mDismissFromOk = false;
        } else if (id == R.id.address_window_compelete_tv) {
            mDismissFromOk = true;
        }
        dismiss();
    }


    private void logMessage(String message) {
    }


    private void showToast(String message) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public interface OnDateSelectedListener {
        void onSelected(String year, String month, String date);

        void cancel();
    }

}
