/*
 * Keeps one customer's profile and counts as a JSON-mapped bean, and mirrors changes into a cached
 * JSON document stored under the key "customer". That document must hold a "data" object whose
 * member names are customer Uids, so removeConsumer and addConsumer both parse it, edit that map
 * and save the whole text back. Identity across the app rests on Uid alone, since equals and
 * hashCode read only that field. isNew turns the epoch-seconds linkTime into a calendar month for
 * comparison with today.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerBean implements Serializable {
    /**
     * Address : 详细地址
     * City : 城市
     * Email : 邮箱
     * Mobile : 手机
     * Province : 省份
     */
    private static Gson mGson = new Gson();
    public String id;
    public String Uid;
    public String CName;
    public String BirthDate;
    public String Sexy;
    public String AddTime;
    public String Comment;
    public int IsExample;
    public String Mobile;
    public String Age;
    public String Address;
    public String City;
    public String Province;
    public String Email;
    public String cardType;
    public String IDCard;
    public String UpdateTime;
    public String P_version = "";
    public String HeadImg;
    public PolicyInfo policyInfo = new PolicyInfo();
    public Family Family;

    public String linkTime;

    /**
     * Maps the stored code "1" to 男 and "2" to 女; empty, null or any other code gives an empty
     * string.
     */
    public String getSex() {//1:男;2:女
        if (Utils.isEmpty(Sexy)) {
            return "";
        } else if (Sexy.equals("1")) {
            return "男";
        } else if (Sexy.equals("2")) {
            return "女";
        } else {
            return "";
        }
    }

    public int getPolicyCount() {
        return policyInfo != null ? policyInfo.total : 0;
    }

    public int getFamilyCount() {
        return Family != null ? Family.total : 0;
    }


    /**
     * Deletes the entry whose key equals bean.Uid from the cached "data" map; the cache is saved
     * only when a match is found, so an unknown Uid leaves it untouched.
     */
    public static void removeConsumer(ConsumerBean bean) {
        String customerInfo = LruCacheHelper.getInstance().get("customer");
        try {
            JSONObject object = new JSONObject(customerInfo);
            JSONObject data = object.getJSONObject("data");
            //移除
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (TextUtils.equals(next, bean.Uid)) {
                    // Saving and breaking right after the removal means the iterator is never
                    // advanced over the object it was just changed.
                    data.remove(next);
                    LruCacheHelper.getInstance().save("customer", object.toString());
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Serializes the bean with Gson and stores it under its Uid, so an existing entry with the
     * same Uid is replaced rather than duplicated.
     */
    public static void addConsumer(ConsumerBean bean) {
        String customerInfo = LruCacheHelper.getInstance().get("customer");
        try {
            JSONObject object = new JSONObject(customerInfo);
            JSONObject data = object.getJSONObject("data");
            String ConsumerBeanJson = mGson.toJson(bean);
            JSONObject beanJSONData = new JSONObject(ConsumerBeanJson);
            //更新
            data.put(bean.Uid, beanJSONData);
            LruCacheHelper.getInstance().save("customer", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(CName) ? "#" : CName;
    }

    /**
     * linkTime holds seconds, hence the multiplication by 1000; the result is true only when year
     * and month both match now, so a linkTime of "0" (January 1970) gives false.
     */
    public boolean isNew() {
        long linkTimeLong = Utils.parseLong(linkTime);
        Date linkDate = new Date(linkTimeLong * 1000);
        Calendar currentCalendar = Calendar.getInstance();//当前日期
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);

        Calendar calendarLinkTime = Calendar.getInstance();//上次联系日期
        calendarLinkTime.setTime(linkDate);
        int calendarLinkTimeYear = calendarLinkTime.get(Calendar.YEAR);
        int calendarLinkTimeMonth = calendarLinkTime.get(Calendar.MONTH);

        return year == calendarLinkTimeYear && month == calendarLinkTimeMonth;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEauals = false;
        // Two beans are equal only when both Uids are non-empty and match, so two beans without a
        // Uid are never equal.
        if (this != null && o != null && o instanceof ConsumerBean) {
            ConsumerBean str = (ConsumerBean) o;
            if (!TextUtils.isEmpty(str.Uid) && !TextUtils.isEmpty(this.Uid) && str.Uid.equals(this.Uid)) {
                isEauals = true;
            }
        }
        return isEauals;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only Uid, which stays consistent with equals.
        result = prime * result + ((Uid == null) ? 0 : Uid.hashCode());
        return result;
    }

    public class PolicyInfo implements Serializable {
        public int total;

        public boolean hasPolicyInfo() {
            return this.total != 0;
        }

        public int getAmountSize() {
            return total;
        }
    }

    public class Family implements Serializable {
        public int total;
    }
}
