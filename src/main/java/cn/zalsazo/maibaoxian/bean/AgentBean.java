/*
 * Response wrapper for a list of insurance companies plus a hot list of names, with a static read
 * of a cached company list. The nested class named Object hides java.lang.Object in this file, so
 * data holds these company records, and equals has to spell out java.lang.Object. Equality and
 * hashing use only companyName.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentBean extends BaseBean {

    /**
     * Returns whatever the cache holds under "economyCompanyList" (shared by all users, as its
     * writers save it).
     */
    public static String getEconomyCompaniesInfo() {
        String key = "economyCompanyList";
        String companyInfo = LruCacheHelper.getInstance().get(key, false);
        return companyInfo;
    }



    /**
     * Object here is the nested company record declared below.
     */
    public List<Object> data = new ArrayList<Object>(1);

    public List<String> hotList;

    public static class Object implements Serializable {
        /**
         * id
         */
        public int id;

        /**
         * 热门
         */
        public int isHot;

        /**
         * 保险公司
         */
        public String companyName;

        @Override
        public String toString() {
            return companyName;
        }

        public boolean isHot() {
            // isHot becomes a string and is compared with "1", so only the value 1 counts as hot.
            return TextUtils.equals("1", "" + isHot);
        }

        @Override
        public boolean equals(java.lang.Object obj) {
            // Two records match only when both companyName values are non-empty and equal, so
            // records with empty names never equal one another.
            if (this == null || obj == null || !(obj instanceof Object))
                return false;

            Object other = (Object) obj;
            return !TextUtils.isEmpty(other.companyName) && !TextUtils.isEmpty(companyName) && other.companyName.equals(companyName);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Reads only companyName, the same field equals compares.
            result = prime * result + ((companyName == null) ? 0 : companyName.hashCode());
            return result;
        }

    }
}
