/*
 * Represents one schedule entry whose reminder and creation times are stored as numeric strings.
 * Three static comparators order entries by add time, by warning time, or by a default score that
 * mixes both. needHighLight checks whether the warning falls near the present moment, and set
 * merges non-empty fields from another entry. Equality and hashing both use id only.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.Serializable;
import java.util.Comparator;

public class PersonalSchedule implements Serializable {
    public String id;
    public String Aid;
    public String Uid;
    public String title;
    public String contents;
    public String notice_tel;
    public String notice_app;
    public String notice_msg;
    public String warnTime;
    public String addTime;
    public String updateTime;
    public String status;
    public String remark;

    /**
     * A later addTime sorts first, because lhs is subtracted from rhs. With lhs at 100 and rhs at
     * 200, the result is 100, which puts rhs ahead.
     */
    public static Comparator mCompareAddTime = new Comparator<PersonalSchedule>() {
        @Override
        public int compare(PersonalSchedule lhs, PersonalSchedule rhs) {
            long score = 0;

            long lTime = Utils.parseLong(lhs.addTime);
            long rTime = Utils.parseLong(rhs.addTime);

            score = rTime - lTime;
            return (int) score;
        }
    };

    /**
     * Uses the same descending order as mCompareAddTime, but applied to warnTime.
     */
    public static Comparator mCompareWarningTime = new Comparator<PersonalSchedule>() {
        @Override
        public int compare(PersonalSchedule lhs, PersonalSchedule rhs) {
            long score = 0;
            long lTime = Utils.parseLong(lhs.warnTime);
            long rTime = Utils.parseLong(rhs.warnTime);
            score = rTime - lTime;
            return (int) score;
        }
    };


    /**
     * Scores each side and returns rScore minus lScore, so the higher score sorts first. warnTime
     * is multiplied by 1000 to compare it with currentTimeMillis, which means it is read as
     * seconds.
     */
    public static Comparator mCompareDefault = new Comparator<PersonalSchedule>() {
        @Override
        public int compare(PersonalSchedule lhs, PersonalSchedule rhs) {
            long lWarTime = Utils.parseLong(lhs.warnTime) * 1000;
            long rWarTime = Utils.parseLong(rhs.warnTime) * 1000;
            long currentTime = System.currentTimeMillis();
            int lScore = 0;
            int rScore = 0;
            // When both warnings are still ahead, the sooner one gets 5 points, and a warning
            // already past gives 5 points to the other side. Upcoming reminders therefore come
            // before past ones, with the nearest first.
            if (lWarTime > currentTime && rWarTime > currentTime) {
                if (lWarTime < rWarTime) {
                    lScore += 5;
                } else if (lWarTime > rWarTime) {
                    rScore += 5;
                }
            }
            if (lWarTime < currentTime) {
                rScore += 5;
            }
            if (rWarTime < currentTime) {
                lScore += 5;
            }
            // addTime adds 2 points to the newer entry, which is too few to override the 5-point
            // warning rules. Example: lhs warns in one hour and is older, while rhs warns in two
            // hours and is newer. lhs gets 5 and rhs gets 2, so the result is -3 and lhs sorts
            // first.
            long lAddTime = Utils.parseLong(lhs.addTime);
            long rAddTime = Utils.parseLong(rhs.addTime);
            if (lAddTime > rAddTime) {
                lScore += 2;
            } else if (lAddTime < rAddTime) {
                rScore += 2;
            }
            return rScore - lScore;
        }
    };

    public boolean needHighLight() {
        boolean result = false;
        long warn = Utils.parseLong(warnTime);
        // warnTime is compared in seconds and is highlighted from ten minutes before now to one
        // hour after, with both bounds excluded. With now at 10000, values from 9401 to 13599
        // qualify.
        long current = System.currentTimeMillis() / 1000;
        long leftLine = current - 10 * 60;
        long rightLine = current + 60 * 60;
        if (leftLine < warn && warn < rightLine) {
            result = true;
        }
        return result;
    }
    
    public boolean hasFinish() {
        return TextUtils.equals("1", status);
    }
    
    public void setFinish() {
        status = "1";
    }

    /**
     * Copies only non-empty fields from the argument, so a partial update keeps the existing
     * values. A null argument changes nothing.
     */
    public void set(PersonalSchedule personalSchedule) {
        if(personalSchedule != null){
            if(!TextUtils.isEmpty(personalSchedule.id)){
                this.id = personalSchedule.id;
            }
            if(!TextUtils.isEmpty(personalSchedule.Aid)){
                this.Aid = personalSchedule.Aid;
            }
            if(!TextUtils.isEmpty(personalSchedule.Uid)){
                this.Uid = personalSchedule.Uid;
            }
            if(!TextUtils.isEmpty(personalSchedule.title)){
                this.title = personalSchedule.title;
            }
            if(!TextUtils.isEmpty(personalSchedule.contents)){
                this.contents = personalSchedule.contents;
            }
            if(!TextUtils.isEmpty(personalSchedule.notice_tel)){
                this.notice_tel = personalSchedule.notice_tel;
            }
            if(!TextUtils.isEmpty(personalSchedule.notice_app)){
                this.notice_app = personalSchedule.notice_app;
            }
            if(!TextUtils.isEmpty(personalSchedule.notice_msg)){
                this.notice_msg = personalSchedule.notice_msg;
            }
            if(!TextUtils.isEmpty(personalSchedule.warnTime)){
                this.warnTime = personalSchedule.warnTime;
            }
            if(!TextUtils.isEmpty(personalSchedule.addTime)){
                this.addTime = personalSchedule.addTime;
            }
            if(!TextUtils.isEmpty(personalSchedule.updateTime)){
                this.updateTime = personalSchedule.updateTime;
            }
            if(!TextUtils.isEmpty(personalSchedule.status)){
                this.status = personalSchedule.status;
            }
            if(!TextUtils.isEmpty(personalSchedule.remark)){
                this.remark = personalSchedule.remark;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        PersonalSchedule personalSchedule = (PersonalSchedule)o;
        // Entries are equal when their ids match, null ids included, which agrees with hashCode
        // below.
        return TextUtils.equals(id, personalSchedule.id);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
}
