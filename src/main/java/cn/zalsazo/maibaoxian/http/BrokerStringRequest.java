/*
 * Sends the parameters as a URL-encoded query string appended to the URL. Keys and values are
 * joined with = and &, and values are encoded as UTF-8. Any non-null reply is passed straight
 * through as success, without checking a code or status.
 */
package cn.zalsazo.maibaoxian.http;

import android.app.Activity;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class BrokerStringRequest extends BrokerBaseRequest {

    public BrokerStringRequest() {
        super();
    }

    public BrokerStringRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected Request createRequest(int method, String url, String requestParams,
                                    Response.Listener listener, Response.ErrorListener errorListener) {
        // For a URL u and params a=1&b=2, the result is u?a=1&b=2. With no params, the URL ends in
        // a bare question mark.
        url = String.format("%s?%s", url, requestParams);
        return new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the JSON request, the version here comes from
                // BrokerApplication.VERSION_INFO rather than being looked up through a Context.
                String ua = System.getProperty("http.agent");
                ua += " MaiBaoXian/" + BrokerApplication.VERSION_INFO;
                mHeaders.put("User-Agent", ua);
                mHeaders.put("Accept-Entry", "1");

                return mHeaders;
            }
        };
    }

    @Override
    protected void deliverResponse(String response) {
        // A null reply is reported as error -1.
        if (response == null) {
            requestFailed(-1);
        } else {
            requestSuccessed(response);
        }
    }

    @Override
    protected String parseRequestParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = params.keySet();
        // Only values are encoded, not keys. Pairs appear in the map's iteration order.
        for (String key : keys) {
            Object rawValue = params.get(key);
            // A null value becomes an empty string, giving key= in the query.
            String value = rawValue == null ? null : rawValue.toString();
            if (value == null) {
                value = "";
            }

            try {
                // For example, "a b&c" becomes "a+b%26c", so a value's own & cannot split the
                // pair.
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append(String.format("%s=%s&", key, value));
        }
        // For {a=1, b=x y}, this holds a=1&b=x+y& before the final & is cut off. The empty check
        // stops substring from failing with end -1 on an empty map.
        String reqParams = sb.toString();

        // 去掉末尾多余的 "&"
        return reqParams.isEmpty() ? reqParams : reqParams.substring(0, reqParams.length() - 1);
    }
}
