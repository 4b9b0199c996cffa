/*
 * Uploads the attached image files together with the request parameters in one request. The
 * parameter map is turned into JSON text, always encoded through EncryptionHelper, and sent along
 * with the images. The reply is parsed as BaseBean and reported either as success with the raw
 * text or as failure with its status as a number.
 */
package cn.zalsazo.maibaoxian.http;

import android.app.Activity;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.BaseBean;
import cn.zalsazo.maibaoxian.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bxdd.broker.EncryptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrokerImageUploadRequest extends BrokerBaseRequest {

    /**
     * Images go out in the order they were added. The list starts with room for one and grows as
     * needed.
     */
    private List<FileWrpper> mImageItems = new ArrayList<FileWrpper>(1);

    public BrokerImageUploadRequest(Activity activity) {
        super(activity);
    }

    public BrokerImageUploadRequest addImage(FileWrpper wrpper) {
        mImageItems.add(wrpper);

        return this;
    }

    @Override
    protected Request createRequest(int method, String url, final String requestParams,
                                    final Response.Listener listener, Response.ErrorListener errorListener) {
        Request<String> request = new PostUploadRequest(url, mImageItems, errorListener) {
            @Override
            protected void deliverResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            protected String parseStringParams() {
                // Parameters are encoded unconditionally here, unlike the JSON request, which
                // encodes only when its mIsEncry flag is set.
                return EncryptionHelper.encodeString(requestParams);
            }
        };

        return request;
    }

    @Override
    protected String parseRequestParams(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }

    @Override
    protected void deliverResponse(String response) {
        BaseBean bean = mGson.fromJson(response, BaseBean.class);
        // Success when the reply's code, its status or the literal "borker" equals
        // getSuccessedCode. Whether the literal can match depends on what that method returns.
        if (isSuccessed(bean.code, bean.status, "borker")) {
            requestSuccessed(response);
        } else {
            // The status text is turned into a number by Utils.parseInteger and passed on as the
            // error.
            requestFailed(Utils.parseInteger(bean.status));
        }
    }

    /**
     * Returns true at the first argument equal to the success code, and false when there are no
     * arguments. TextUtils.equals treats two nulls as equal, so a null argument matches a null
     * success code.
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
}
