package cn.zalsazo.maibaoxian.behavior;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.updateapp.BaseRequest;
import cn.zalsazo.maibaoxian.updateapp.StringRequest;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用手机设备信息
 */
public class DeviceInfo implements StatisticsInterface {

    private static final String UPLOAD_DEVICE_INFO_VERSION = "uploadDeviceInfoVersion";
    private static final String DEVICEINFO_LAST_UPLOAD_TIME = "deviceinfo_lastUploadTime";
    private static final String UPLOAD_DEVICE_INFO = "http://c.insure-app.example/device/broker/upload.php";
    private Map<String, Object> mParams;
    private Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    @Override
    public boolean prepare() {
        String lastTime = CacheUtils.getString(DEVICEINFO_LAST_UPLOAD_TIME);
        String nowTime = Utils.parseDate(new Date().getTime(), "yyyy-MM-dd");
        long time = Utils.parseLong(lastTime);
        String lastDate = Utils.parseDate(time, "yyyy-MM-dd");
        boolean needUpload = TextUtils.isEmpty(lastDate) || !lastDate.equals(nowTime);
        if (!needUpload) {
            return false;
        }
        mParams = new HashMap<>();
        JSONArray array = AndroidUtils.getUserAppList(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appList", array);
            jsonObject.put("deviceId", AndroidUtils.getDeviceId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mParams.put("data", jsonObject);
        mParams.put("ver", AndroidUtils.getVersion(mContext));
        return true;
    }


    @Override
    public void upload() {
        BaseRequest request = new StringRequest()
                .setRequestUrl(UPLOAD_DEVICE_INFO)
                .setIsEncry(false)
                .setRequestType("POST")
                .setRequestParams((Map) mParams)
                .setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
                    @Override
                    public void onRequestSucceed(Object result) {
                        String temp = (result == null) ? "" : result.toString();
                        try {
                            JSONObject object = new JSONObject(temp);
                            String code = JsonUtil.getValue(object, "code");
                            if (TextUtils.equals(code, "200")) {
                                CacheUtils.putString(DEVICEINFO_LAST_UPLOAD_TIME, "" + new Date().getTime());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        request.run();
    }
}
