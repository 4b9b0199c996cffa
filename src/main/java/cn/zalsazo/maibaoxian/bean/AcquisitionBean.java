/*
 * Wraps a list of Acquisition records, each an ad or saved item whose status and read state are
 * string flags. Equality and hashing use id together with Aid. compareTo sorts by addTime oldest
 * first, while mCompareAddTime puts the newest first.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AcquisitionBean extends BaseBean {

    public List<Acquisition> data = new ArrayList<Acquisition>(1);

    public static class Acquisition implements Serializable, Comparable<Acquisition> {


        /**
         * 收藏id
         */
        public String id;

        /**
         * 广告/收藏标题
         */
        public String title;

        /**
         * 广告/收藏链接
         */
        public String url;

        /**
         * 广告/收藏类型
         */
        public String type;

        /**
         * 广告/收藏添加时间
         */
        public String addTime;

        public String Aid;

        /**
         * 是否失效
         */
        public String status;

        /**
         * 内容
         */
        public String contents;
        /**
         * 是否阅读过
         */
        public String isRead;

        /**
         * 是否是本地案例
         */
        public int isExample;

        /**
         * Finished means status is exactly "1", the same value setFinish writes.
         */
        public boolean hasFinish() {
            return TextUtils.equals("1", status);
        }

        public void setFinish() {
            status = "1";
        }

        /**
         * Only the string "1" counts as read; null or any other value is unread.
         */
        public boolean isReaded() {
            return "1".equals(isRead);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            Acquisition other = (Acquisition) o;

            // TextUtils.equals treats two nulls as equal, so records whose id and Aid are both
            // null are equal; hashCode reads the same two fields so equal records hash alike.
            return TextUtils.equals(id, other.id) && TextUtils.equals(Aid, other.Aid);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((Aid == null) ? 0 : Aid.hashCode());
            return result;
        }

        public int compareTo(Acquisition another) {
            // Both times are scaled the same way, so the order follows addTime; values 5 and 7
            // give -1, so this record sorts first.
            long thisTime = Utils.parseLong(addTime) * 1000;
            long thatTime = Utils.parseLong(another.addTime) * 1000;
            return thisTime < thatTime ? -1 : (thisTime == thatTime ? 0 : 1);
        }

        /**
         * Puts later addTime first: lhs 100 and rhs 200 give 100, so rhs sorts before lhs.
         */
        public static Comparator mCompareAddTime = new Comparator<Acquisition>() {


            public int compare(Acquisition lhs, Acquisition rhs) {

                long lTime = Utils.parseLong(lhs.addTime);
                long rTime = Utils.parseLong(rhs.addTime);
                return (int) (rTime - lTime);
            }
        };

    }

}
