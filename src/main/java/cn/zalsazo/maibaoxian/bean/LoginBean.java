/*
 * Models the login response, with the signed-in user's profile held in the nested UserInfo.
 * mergerLoginBean merges a newer login JSON into a stored one, so fields absent or empty in the
 * new response keep their old values. The merge works on raw JSON text rather than on UserInfo
 * objects, and returns a string for the caller to parse or store.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBean extends BaseBean implements Serializable {
    public UserInfo data = new UserInfo();
    public static class UserInfo implements Serializable{
        public int IsFirstLogin;
        public String sKey = "";
        public String Aid = "";
        public String Uid = "";
        public String pKey = "";
        public String vip = "0";
        public String cardNum = "";
        public String position = "";
        public String company = "";
        public String companyAddress = "";
        public String describe = "";
        public String addTime = "";
        public String updateTime = "";
        public String authentication = "0";       				//登录身份
        public String level = "";
        public String score = "";
        public String CName = "";
        public String Age = "";
        public String IDCard = "";
        public String Sexy = "";
        public String BirthDate = "";
        public String HeadImg = "";
        public String Mobile = "";
        public String Email = "";
        public String qq = "";
        public String wx = "";
        public String Fid = "";
        public String revise = "";                        //认证状态：0未认证，1成功认证，2无需认证，3认证失败
        public String Fids = "";
        public String fCName = "";
        public String showTel = "";
        public List<String> CertificateImgUrls;

        public boolean isRevise() {
            return TextUtils.equals(revise, "1");
        }

        /**
         * Treats revise values 0 and 3 as still needing authentication, while 1 and 2 have their
         * own checks.
         */
        public boolean isAuthentication() {
            return TextUtils.equals(revise, "0") || TextUtils.equals(revise, "3");
        }

        public boolean notRevise() {
            return TextUtils.equals(revise, "2");
        }
    }

    /**
     * Copies each key of the new data object onto the old data object, but only when the new value
     * is non-empty. CertificateImgUrls is copied only when it is a non-empty array. Keys outside
     * data in the new JSON are dropped, and on any parse failure the new JSON is returned
     * unchanged.
     */
    public static String mergerLoginBean(String oldJson, String newJson) {
        try {
            JSONObject old = new JSONObject(oldJson);
            JSONObject news = new JSONObject(newJson);
            JSONObject oldData = old.getJSONObject("data");
            JSONObject newData = news.getJSONObject("data");
            Iterator<String> iterator = newData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.equals(key, "CertificateImgUrls")) {
                    JSONArray jsonArray = newData.getJSONArray(key);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        oldData.put(key, jsonArray);
                    }
                } else {
                    // A JSON null is mapped to an empty string, so it is skipped rather than
                    // overwriting the old value.
                    String value = newData.isNull(key) ? "" : newData.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        oldData.put(key, value);
                    }
                }
            }
            old.put("data", oldData);
            return old.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newJson;
    }
}
