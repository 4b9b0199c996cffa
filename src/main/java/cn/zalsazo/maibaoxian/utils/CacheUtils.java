/*
 * Stores app settings in the private SharedPreferences file "cache", passing every string through
 * EncryptionHelper on write and on read. Personal keys get the current uid appended, or the alias
 * for the message key, so users on one device keep separate data. update() wipes the file, carries
 * the login fields and the guide flag over, and stamps the running version. init must run before
 * any other method, since both static fields stay null until then.
 */
package cn.zalsazo.maibaoxian.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;

import com.bxdd.broker.EncryptionHelper;

import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_AID;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_ALIAS;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_CITY;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_COMPANY;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_IDCARD;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_SKEY;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_UID;
import static cn.zalsazo.maibaoxian.utils.Constans.CURRENT_VERSION;
import static cn.zalsazo.maibaoxian.utils.Constans.GUIDE_PAGE_SHOWED;
import static cn.zalsazo.maibaoxian.utils.Constans.MESSAGE;

public class CacheUtils {

    private static final      String                     FILE_NAME = "cache";
    private static            SharedPreferences          mPreference;
    /**
     * One editor is shared by all writers, and each put commits at once, so a write is on disk
     * when the method returns.
     */
    @SuppressLint("CommitPrefEdits")
    private static            SharedPreferences.Editor   mEditor;

    public static void init(Context context) {
        mPreference = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mPreference.edit();
    }

    public static boolean getBoolean(String key) {
        return mPreference.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        value = EncryptionHelper.encodeString(value);
        mEditor.putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key is decoded from the empty default.
        String result = mPreference.getString(key, "");
        return EncryptionHelper.decodeString(result);
    }

    /**
     * 按当前用户区分的缓存数据
     *
     * @param key  缓存键
     * @param content 缓存内容
     */
    public static void putPersonalStr(String key, String content) {
        String moduleKey = getPersonalKey(key);
        putString(moduleKey, content);
    }

    public static String getPeronalStr(String key) {
        String moduleKey = getPersonalKey(key);
        return getString(moduleKey);
    }

    /**
     * Example: key "customer" with stored uid "42" becomes "customer42", while key MESSAGE takes
     * the alias instead. The suffix is read on each call, so after a new login the same key
     * reaches a different entry.
     */
    public static String getPersonalKey(String key) {
        String moduleKey = key;
        if (TextUtils.equals(key, MESSAGE)) {
            moduleKey = moduleKey + getString(CURRENT_ALIAS);
        } else {
            moduleKey = moduleKey + getString(CURRENT_UID);
        }
        return moduleKey;
    }

    /**
     * Only uid, aid, id card and company are overwritten here; skey, alias and city remain.
     */
    public static void clearPersonalInfo() {
        putString(CURRENT_UID, "");
        putString(CURRENT_AID, "");
        putString(CURRENT_IDCARD, "");
        putString(CURRENT_COMPANY, "");
    }

    public static void update() {
        // Values are read before clear(), since clear wipes every key; any key not copied back
        // below is lost.
        String current_uid = getString(CURRENT_UID);
        String current_aid = getString(CURRENT_AID);
        String current_idcard = getString(CURRENT_IDCARD);
        String current_company = getString(CURRENT_COMPANY);
        String current_skey = getString(CURRENT_SKEY);
        String current_alias = getString(CURRENT_ALIAS);
        String current_city = getString(CURRENT_CITY);
        boolean guidePageShowed = getBoolean(GUIDE_PAGE_SHOWED);
        mEditor.clear().commit();
        putString(CURRENT_UID, current_uid);
        putString(CURRENT_AID, current_aid);
        putString(CURRENT_IDCARD, current_idcard);
        putString(CURRENT_COMPANY, current_company);
        putString(CURRENT_SKEY, current_skey);
        putString(CURRENT_ALIAS, current_alias);
        putString(CURRENT_CITY, current_city);
        // The version written is the running one, not the one stored before the wipe.
        putString(CURRENT_VERSION, BrokerApplication.VERSION_INFO);
        putBoolean(GUIDE_PAGE_SHOWED, guidePageShowed);
    }

}
