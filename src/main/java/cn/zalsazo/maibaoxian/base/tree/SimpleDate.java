/*
 * A year, month and day value whose order compares year, then month, then day.
 */
package cn.zalsazo.maibaoxian.base.tree;

public class SimpleDate implements Comparable<SimpleDate> {
    public int mYear;
    public int mMonth;
    public int mDay;

    public SimpleDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    /**
     * 比较两个时间先后，按照年月日的优先级排列，可用于树形日期排序
     *
     * @param other
     * @return int 值
     */
    @Override
    public int compareTo(SimpleDate other) {
        // Returns a field difference; with equal years and months 3 and 1 it returns 2, so this
        // date sorts later, and days count only when year and month match.
        return mYear != other.mYear ? mYear - other.mYear :
               mMonth != other.mMonth ? mMonth - other.mMonth : mDay - other.mDay;
    }
}
