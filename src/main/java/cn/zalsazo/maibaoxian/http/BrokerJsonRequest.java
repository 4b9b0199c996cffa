/*
 * Sends the parameters as a JSON body, encoded by EncryptionHelper when mIsEncry is set. The
 * User-Agent header gets the app version appended. When validation is on, each reply must parse as
 * BaseBean, and success or failure is decided from its code and status. setValidate(false) passes
 * every reply through as success unchanged.
 */
package cn.zalsazo.maibaoxian.http;

import android.app.Activity;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.BaseBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bxdd.broker.EncryptionHelper;

import java.util.Map;

import org.json.JSONObject;

public class BrokerJsonRequest extends BrokerBaseRequest {

    /**
     * Defaults to true, so replies are checked unless setValidate(false) is called.
     */
    private boolean mValidate = true;

    public BrokerJsonRequest() {
        super();
    }

    public BrokerJsonRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected Request createRequest(int method, String url, String requestParams, Response.Listener listener,
                                    Response.ErrorListener errorListener) {

        // When mIsEncry is false, the plain JSON text from parseRequestParams is sent as the body.
        final String requestStr = mIsEncry ? EncryptionHelper.encodeString(requestParams) : requestParams;

        return new JsonObjectRequest(mRequestMethod, url, requestStr, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The version suffix from HttpConfig.getUserAgent begins with a space, so it joins
                // the system agent string as a separate token.
                String ua = System.getProperty("http.agent");
                ua += HttpConfig.getUserAgent(mContext);
                // Both entries are written into the shared mHeaders map each time headers are
                // requested, replacing any entries of the same name set earlier.
                mHeaders.put("User-Agent", ua);
                mHeaders.put("Accept-Entry", "1");

                return mHeaders;
            }
        };
    }

    @Override
    protected String parseRequestParams(Map<String, Object> params) {
        JSONObject jsonObj = new JSONObject(params);
        return jsonObj.toString();
    }

    @Override
    protected void deliverResponse(String response) {
        if (!mValidate) {
            //回传响应值
            requestSuccessed(response);
        } else {
            // Only this branch parses the reply, so the reply must deserialize into BaseBean only
            // while validation is on.
            BaseBean bean = mGson.fromJson(response, BaseBean.class);
            if (isSuccessed(bean.code, bean.status, "borker")) {
                requestSuccessed(response);
            } else {
                requestFailed(Utils.parseInteger(bean.status));
            }
        }
    }

    /**
     * True at the first argument equal to getSuccessedCode, false when none match or there are no
     * arguments. Two nulls count as equal.
     */
    public boolean isSuccessed(String... code) {
        boolean isOk = false;

        CharSequence successedCode = getSuccessedCode();
        for (String s : code) {
            if (TextUtils.equals(s, successedCode)) {
                isOk = true;
                break;
            }
        }

        return isOk;
    }

    /**
     * Returns this so it can be chained with the other setters before the request is sent.
     */
    public BrokerJsonRequest setValidate(boolean isValidate) {
        mValidate = isValidate;
        return this;
    }
}
