/*
 * Does calendar-day arithmetic: leap-year tests, clamping a day to its month's length, counting
 * whole days between two SimpleDate values, and adding days to one. The last two build midnight
 * times on a Calendar in the default time zone and work with millisecond differences.
 */
package cn.zalsazo.maibaoxian.utils;

import cn.zalsazo.maibaoxian.base.tree.SimpleDate;

import java.util.Calendar;

public class DateUtils {
    /**
     * February is listed as 28 here; the leap day is added in newDayWithDayInYearMonth.
     */
    private static final int kMonthDays[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private static final long kSecondsInDay = 24 * 60 * 60;

    public static boolean isLeapYear(int year) {
        return ((year) % 4 == 0 && ((year) % 100 != 0 || (year) % 400 == 0));
    }

    /**
     * month runs from 1 to 12 here, and any other value throws ArrayIndexOutOfBoundsException.
     * Example: day 31 in month 2 of 2024 gives 29, and of 2023 gives 28.
     */
    public static int newDayWithDayInYearMonth(int day, int year, int month) {
        int maxDay = kMonthDays[month - 1];
        if (month == 2 && isLeapYear(year))
            maxDay = 29;

        if (day > maxDay)
            day = maxDay;

        return day;
    }

    public static int dayIntervalBetween(SimpleDate date1, SimpleDate date2) {
        int interval = 0;
        int cmp = date1.compareTo(date2);
        if (cmp == 0)
            return 0; // same

        SimpleDate biggerDate = date1;
        SimpleDate smallDate = date2;

        if (cmp < 0) {
            biggerDate = date2;
            smallDate = date1;
        }
        Calendar calendar = Calendar.getInstance();
        // mMonth goes straight to Calendar, which counts January as 0. One Calendar is reused, so
        // both times share the same leftover millisecond field, and it cancels in the difference.
        calendar.set(biggerDate.mYear, biggerDate.mMonth, biggerDate.mDay, 0, 0, 0);
        long bigerMilliseconds = calendar.getTimeInMillis();
        calendar.set(smallDate.mYear, smallDate.mMonth, smallDate.mDay, 0, 0, 0);
        long smallMilliseconds = calendar.getTimeInMillis();

        // Example: date1 March 5 and date2 March 2 give 3; swapped, they give -3.
        interval = (int) ((bigerMilliseconds - smallMilliseconds) / (kSecondsInDay) / 1000);
        if (cmp < 0)
            interval = -interval;

        return interval;
    }

    public static SimpleDate newDateWithDayInterval(SimpleDate date, int dayInterval) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.mYear, date.mMonth, date.mDay, 0, 0, 0);
        long milliseconds = calendar.getTimeInMillis();
        // The multiplication by a long widens dayInterval first, so large intervals do not
        // overflow int.
        milliseconds += dayInterval * kSecondsInDay * 1000;
        calendar.setTimeInMillis(milliseconds);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new SimpleDate(year, month, day);
    }

}
