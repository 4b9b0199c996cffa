package cn.zalsazo.maibaoxian.okhttp;

import java.util.concurrent.TimeUnit;

import cn.zalsazo.maibaoxian.http.HttpConfig;
import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttpClient.
 */
public class OkHttp {
    private static OkHttpClient mClient;

    public static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(HttpConfig.TIME_OUT_DELAY, TimeUnit.MILLISECONDS)
                    .readTimeout(HttpConfig.TIME_OUT_DELAY, TimeUnit.MILLISECONDS)
                    .writeTimeout(HttpConfig.TIME_OUT_DELAY, TimeUnit.MILLISECONDS)
                    .build();
        }
        return mClient;
    }
}
