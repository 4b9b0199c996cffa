package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断版本号 todo
 */
public class CheckTodo extends CheckBase {

    @Override
    public String getServerVersion() {
        // Reads a value that this class itself never writes.
        return CacheUtils.getPeronalStr("todoServer");
    }

    @Override
    public String getLocalVersion() {
        String todo = LruCacheHelper.getInstance().get("todo");
        String version;
        if (TextUtils.isEmpty(todo)) {
            CacheUtils.putPersonalStr("todo","0");
            version = "0";
        } else {
            version = CacheUtils.getPeronalStr("todo");
        }
        return version;
    }

    @Override
    public void request() {
        new BrokerJsonRequest(null).setUrl("todo/getAll").setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String result) {

                try {
                    // If the body is not JSON or lacks "version", the JSONException skips the
                    // callback, even though the raw text may already be cached.
                    boolean isSave = LruCacheHelper.getInstance().save("todo", result);
                    if (isSave) {
                        JSONObject jsonObject = new JSONObject(result);
                        String version = jsonObject.getString("version");
                        CacheUtils.putPersonalStr("todo",version);
                    }
                    // The callback receives the raw result whether or not the cache save
                    // succeeded.
                    if (mCheckCallback != null) {
                        mCheckCallback.onCheckVersionSucceed(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int errorCode) {
                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionFailed(errorCode);
                }
            }
        }).request();
    }
}
