/*
 * Downloads the open/getAll data when its version, stored under promotion, differs from the server
 * version stored under openServer, e.g. "12" against "13". The body is cached in LruCacheHelper
 * and its version field in CacheUtils.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOpen extends CheckBase {

    @Override
    public String getLocalVersion() {
        String data = LruCacheHelper.getInstance().get("promotion");
        // With no cached body the version resets to "0", so any stored server version other than
        // "0" forces a download.
        if (TextUtils.isEmpty(data)) {
            CacheUtils.putPersonalStr("promotion", "0");
            return "0";
        } else {
            return CacheUtils.getPeronalStr("promotion");
        }
    }

    @Override
    public String getServerVersion() {
        return CacheUtils.getPeronalStr("openServer");
    }

    @Override
    public void request() {
        new BrokerJsonRequest(null)
                .setUrl("open/getAll")
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        try {
                            // The version is read and stored only after the body is saved, so the
                            // two stay in step.
                            boolean saveSuccess = LruCacheHelper.getInstance().save("promotion", string);
                            if (saveSuccess) {
                                JSONObject jsonObject = new JSONObject(string);
                                String version = jsonObject.getString("version");
                                CacheUtils.putPersonalStr("promotion", version);
                            }
                            if (mCheckCallback != null) {
                                mCheckCallback.onCheckVersionSucceed(string);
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
