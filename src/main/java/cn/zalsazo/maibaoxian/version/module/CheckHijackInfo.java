/*
 * Fetches a JSON configuration (a check key and value, a host-to-IP table and a script string),
 * passed through EncryptionHelper.decodeString, at most once every two hours. The result is kept
 * in a static map. On a successful parse the JSON is also stored in CacheUtils, so getHijackMap()
 * can rebuild the map after a restart. Both versions are JUST_CHECK, so every startCheck() reaches
 * request() and only the time gate limits network calls.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.okhttp.OkHttp;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

import com.bxdd.broker.EncryptionHelper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查劫持检测信息，例如各个接口的ip
 */

public class CheckHijackInfo extends CheckBase {

    /**
     * volatile so the unlocked read in getHijackMap sees the map most recently published by parse;
     * null until a parse succeeds.
     */
    private static volatile Map<String, Object> mHijackMap;
    /**
     * Set only after a successful parse, so failed fetches do not start the two-hour wait.
     */
    private static long lastGetInfoTime = 0;

    /**
     * May return null when nothing is cached or the cached JSON fails to parse.
     */
    public static Map<String, Object> getHijackMap() {
        if (mHijackMap == null) {
            String json = CacheUtils.getString("hijack_info");
            parse(json);
        }
        return mHijackMap;
    }

    /**
     * The map is built locally and published only after every field is read. A JSONException, e.g.
     * a missing loadIPScript, leaves the previous map in place, and empty input does nothing.
     */
    private static synchronized void parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            Map<String, Object> map = new HashMap<>(4);

            try {
                JSONObject jsonObject = new JSONObject(json);

                map.put("checkKey", jsonObject.getString("checkKey"));
                map.put("checkValue", jsonObject.getString("checkValue"));

                JSONObject ipJson = jsonObject.getJSONObject("hostIPs");
                if (ipJson != null) {
                    Iterator<String> iterator = ipJson.keys();

                    Map<String, String> ipMap = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = ipJson.getString(key);
                        ipMap.put(key, value);
                    }
                    map.put("hostIPs", ipMap);
                }
                map.put("loadIPScript", jsonObject.getString("loadIPScript"));
                mHijackMap = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private final static String url = "http://broker.example/Util/checkQuery";

    @Override
    public String getLocalVersion() {
        return JUST_CHECK;
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    @Override
    public void request() {
        // 两小时内不重复获取
        if (new Date().getTime() - lastGetInfoTime >= 7200000L) {
            // lastGetInfoTime starts at 0, so the first call in a process always passes; the
            // window counts from the last successful parse, not the last attempt.
            OkHttp.getClient().newCall(new Request.Builder().url(url)
                    .build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String json = EncryptionHelper.decodeString(response.body().string());
                            boolean parsed;
                            // parse locks the same class monitor and the lock is reentrant.
                            // Comparing the reference before and after under it shows whether this
                            // response produced a new map, since failed or empty input leaves it
                            // unchanged.
                            synchronized (CheckHijackInfo.class) {
                                Map<String, Object> before = mHijackMap;
                                parse(json);
                                parsed = mHijackMap != before;
                            }
                            if (parsed) {
                                CacheUtils.putString("hijack_info", json);
                                lastGetInfoTime = new Date().getTime();
                            }
                        }
                    });
        }
    }
}
