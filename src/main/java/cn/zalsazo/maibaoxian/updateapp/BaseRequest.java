package cn.zalsazo.maibaoxian.updateapp;

import android.util.Log;

import cn.zalsazo.maibaoxian.http.HttpConfig;
import cn.zalsazo.maibaoxian.utils.FileUtils;

import com.bxdd.broker.EncryptionHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP request on a background thread (HttpURLConnection), outside the Volley queue.
 * Set it up with the setters, create() it, then run(); a reply with HTTP 200 is parsed by
 * parseResponse and handed to the listener on the worker thread.
 */
public abstract class BaseRequest<T> implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface OnRequestSuccessedListener {
        void onRequestSucceed(Object result);
    }

    protected String mUrl;
    protected Map<String, Object> mParams;
    protected boolean mIsEncry = false;
    protected String mType = "POST";
    protected OnRequestSuccessedListener mListener;
    private boolean mCreated = false;
    private boolean mFormBody = false;

    public BaseRequest setRequestUrl(String url) {
        mUrl = url;
        return this;
    }

    public BaseRequest setRequestParams(Map<String, Object> params) {
        mParams = params;
        return this;
    }

    public BaseRequest setIsEncry(boolean isEncry) {
        mIsEncry = isEncry;
        return this;
    }

    /** "POST" or "GET". */
    public BaseRequest setRequestType(String type) {
        mType = type;
        return this;
    }

    public BaseRequest setOnSuccessedListener(OnRequestSuccessedListener listener) {
        mListener = listener;
        return this;
    }

    /** Marks the request complete; run() sends only created requests. */
    public BaseRequest create() {
        mCreated = mUrl != null;
        return this;
    }

    /** Body text; by default the params form-encoded (key=value&...). */
    protected String parseRequestParams() {
        mFormBody = true;
        StringBuilder sb = new StringBuilder();
        if (mParams != null) {
            try {
                for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /** Result handed to the listener from the reply text. */
    protected abstract T parseResponse(String response);

    /** Sends the request on a background thread. */
    @Override
    public void run() {
        if (!mCreated) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    private void perform() {
        HttpURLConnection conn = null;
        try {
            String body = parseRequestParams();
            if (mIsEncry) {
                body = EncryptionHelper.encodeString(body);
            }
            boolean post = !"GET".equalsIgnoreCase(mType);
            String url = mUrl;
            if (!post && body != null && body.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + body;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpConfig.TIME_OUT_DELAY);
            conn.setReadTimeout(HttpConfig.TIME_OUT_DELAY);
            conn.setRequestMethod(post ? "POST" : "GET");
            conn.setRequestProperty("User-Agent", System.getProperty("http.agent") + HttpConfig.getUserAgent());
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", mFormBody && !mIsEncry
                        ? "application/x-www-form-urlencoded; charset=UTF-8" : "text/plain; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                T result = parseResponse(FileUtils.File2String(conn.getInputStream()));
                if (mListener != null) {
                    mListener.onRequestSucceed(result);
                }
            }
        } catch (Exception e) {
            Log.w("BaseRequest", "request failed: " + mUrl, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
