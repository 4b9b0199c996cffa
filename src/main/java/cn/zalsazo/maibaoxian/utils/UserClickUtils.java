/*
 * Counts how many times each user has clicked each named action and keeps the tallies in one JSON
 * file on storage. The file is shaped as {uid: {actionName: count}}. Each click reads the whole
 * file, increments one counter through countItem, and writes the whole file back.
 */
package cn.zalsazo.maibaoxian.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class UserClickUtils {

    private UserClickUtils() {
    }

    /**
     * 根据uid统计用户点击的所有主要按钮
     *
     * @param context
     * @param ActionName
     */
    public static void click(Context context,String ActionName) {


        //当前登录的uid
        String uid = CacheUtils.getString("current_uid");

        // With no logged-in uid cached, clicks are counted under the key "default".
        click(!TextUtils.isEmpty(uid)?uid:"default",context,ActionName);

    }


    /**
     * 根据uid统计用户点击的所有主要按钮
     *
     * @param uid
     * @param context
     * @param ActionName
     */
    public static void click(String uid,Context context,String ActionName) {

        String userClickFile = FileUtils.getFileName(FileUtils.STATISTICS, "user_click");
        //查询缓存内容
        String userClickInfo = FileUtils.readTextFromSDcard(userClickFile);

        JSONObject jsonObject;
        // A missing or empty file starts a fresh object, so the first click ever creates the file.
        if (TextUtils.isEmpty(userClickInfo)) {
            jsonObject = countItem(new JSONObject(), uid, ActionName);
        } else {
            jsonObject = countItem(JsonUtil.generateObject(userClickInfo), uid, ActionName);
        }


        // Overwrites the file with the full updated object, not just the changed counter.
        FileUtils.getInstance().saveText2Sdcard(jsonObject.toString(), userClickFile);
    }


    /**
     * For example, given {"u1":{"share":2}}, calling with "u1" and "share" returns
     * {"u1":{"share":3}}, while a new action or uid starts at 1.
     */
    private static JSONObject countItem(JSONObject jsonObject, String uid, String ActionName) {

        //当前登录的uid点击的数据  名字和次数
        JSONObject uidInfo = JsonUtil.getObject(jsonObject, uid);
        if (uidInfo == null) {
            uidInfo = new JSONObject();
        }
        //计数当前名字的次数
        int actionCount = 0;
        if (uidInfo.has(ActionName)) {
            actionCount = JsonUtil.getInt(uidInfo, ActionName);
        }
        actionCount++;

        uidInfo = JsonUtil.putValue(uidInfo, ActionName, actionCount);

        return JsonUtil.putValue(jsonObject, uid, uidInfo);
    }
}
