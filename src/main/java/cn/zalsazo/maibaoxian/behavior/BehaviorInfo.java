package cn.zalsazo.maibaoxian.behavior;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.updateapp.BaseRequest;
import cn.zalsazo.maibaoxian.updateapp.StringRequest;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorInfo implements StatisticsInterface {

    private static final String UPLOAD_CLICK_STATISTICS = "http://c.insure-app.example/broker/index.php";
    private Context mContext;
    private static final String LAST_UPLOAD_TIME = "lastUploadTime";
    public BehaviorInfo(Context context) {
        mContext = context;
    }

    /**
     * 记录使用时长
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public static void recordUseTime(long startTime, long endTime) {
        String fileName = FileUtils.getFileName(FileUtils.STATISTICS, "time");
        String json = FileUtils.readTextFromSDcard(fileName);
        try {
            JSONArray jsonObject = null;
            if (!TextUtils.isEmpty(json)) {
                jsonObject = new JSONArray(json);
            } else {
                jsonObject = new JSONArray();
            }
            JSONObject cJson = new JSONObject();
            cJson.put("startTime", startTime);
            cJson.put("endTime", endTime);
            jsonObject.put(cJson);
            FileUtils.getInstance().saveText2Sdcard(jsonObject.toString(), fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean prepare() {
        String lastTime = CacheUtils.getString(LAST_UPLOAD_TIME);
        long nowTime = new Date().getTime();
        long lastUploadTime = Utils.parseLong(lastTime);
        return nowTime - lastUploadTime >= 86400000;
    }

    @Override
    public void upload() {
        final String filePath = FileUtils.getFileName(FileUtils.STATISTICS, "time");
        final String useTime = FileUtils.readTextFromSDcard(filePath);
        if (!TextUtils.isEmpty(useTime)) {
            final String path = FileUtils.getFileName(FileUtils.STATISTICS, "user_click");
            final String useClickInfo = FileUtils.readTextFromSDcard(path);
            if (!TextUtils.isEmpty(useClickInfo)) {
                final Map<String, Object> map = new HashMap<>();
                map.put("clickAction", JsonUtil.generateObject(useClickInfo));
                map.put("useTime", JsonUtil.generateArray(useTime));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ID", AndroidUtils.getDeviceId(mContext));
                    jsonObject.put("type", 1);
                    jsonObject.put("channel", BrokerBaseRequest.CHANNEL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("deviceInfo", jsonObject);
                BaseRequest<String> request = new StringRequest() {
                    @Override
                    protected String parseRequestParams() {
                        JSONObject object = new JSONObject(map);
                        return object.toString();
                    }
                };
                request.setRequestUrl(UPLOAD_CLICK_STATISTICS)
                        .setRequestParams((Map) map)
                        .setIsEncry(true)
                        .setRequestType("POST")
                        .setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
                            @Override
                            public void onRequestSucceed(Object result) {
                                String temp = (result == null) ? "" : result.toString();
                                try {
                                    JSONObject object = new JSONObject(temp);
                                    String code = JsonUtil.getValue(object, "code");
                                    if ("200".equals(code)) {
                                        removeUploadedTime(filePath, useTime);
                                        removeUploadedClicks(path, useClickInfo);
                                        CacheUtils.putString(LAST_UPLOAD_TIME, "" + new Date().getTime());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .create();
                request.run();
            }
        }
    }

    private static void removeUploadedTime(String fileName, String uploaded) {
        String current = FileUtils.readTextFromSDcard(fileName);
        if (TextUtils.equals(current, uploaded)) {
            FileUtils.deleteAll(fileName);
            return;
        }
        try {
            JSONArray sent = new JSONArray(uploaded);
            JSONArray now = new JSONArray(current);
            JSONArray rest = new JSONArray();
            for (int i = sent.length(); i < now.length(); i++) {
                rest.put(now.get(i));
            }
            FileUtils.getInstance().saveText2Sdcard(rest.toString(), fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void removeUploadedClicks(String fileName, String uploaded) {
        String current = FileUtils.readTextFromSDcard(fileName);
        if (TextUtils.equals(current, uploaded)) {
            FileUtils.deleteAll(fileName);
            return;
        }
        // Counts clicked while the upload was in flight stay; the uploaded counts are taken off.
        JSONObject sent = JsonUtil.generateObject(uploaded);
        JSONObject now = JsonUtil.generateObject(current);
        Iterator<String> uids = sent.keys();
        while (uids.hasNext()) {
            String uid = uids.next();
            JSONObject sentInfo = JsonUtil.getObject(sent, uid);
            JSONObject nowInfo = JsonUtil.getObject(now, uid);
            if (sentInfo == null || nowInfo == null) {
                continue;
            }
            Iterator<String> actions = sentInfo.keys();
            while (actions.hasNext()) {
                String action = actions.next();
                int rest = JsonUtil.getInt(nowInfo, action) - JsonUtil.getInt(sentInfo, action);
                if (rest > 0) {
                    JsonUtil.putValue(nowInfo, action, rest);
                } else {
                    nowInfo.remove(action);
                }
            }
            if (nowInfo.length() == 0) {
                now.remove(uid);
            }
        }
        FileUtils.getInstance().saveText2Sdcard(now.toString(), fileName);
    }
}
