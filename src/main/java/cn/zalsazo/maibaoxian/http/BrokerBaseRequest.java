package cn.zalsazo.maibaoxian.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BrokerBaseRequest {
    protected static Handler mHandler = new Handler();
    protected OnRequestListener mRequestListener;
    protected String mRequestUrl;
    protected Map<String, Object> mRequestParams;
    protected Request mRequest;
    protected int mRequestMethod = Request.Method.POST;
    protected Activity mActivity;
    protected boolean mIsEncry = true;

    public static final String SUCCESSED_CODE_DEFAULT = "borker";
    public static final int ERROR_DEFAULT = -1;
    public static final int NO_NETWORK = -2;
    private static final int DIALOG_DELAY = 500;
    protected Response.Listener mListener;
    protected Response.ErrorListener mErrorListener;
    protected static Context mContext;
    protected static RequestQueue mRequestQueue;
    private static boolean mErrorDialogHasShowed = false;

    protected BrokerRequestDialog mRequestDialog;
    protected BrokerHintDialog mErrorDialog;

    private Runnable mShowDialogRunnable = new Runnable() {
        @Override
        public void run() {
            mRequestDialog.show();
        }
    };

    public static final String DOMAIN = "http://broker.insure-app.example/";
    public static final String DOMAIN_PUSH = "http://p.insure-app.example/";

    public static String CHANNEL;
    private String successCode = "";

    /**
     * 获取请求队列
     * @return
     */
    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    protected Gson mGson = new Gson();
    protected Map<String, String> mHeaders = new HashMap<>(1);

    public static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null && appInfo.metaData != null) {
            Object object = appInfo.metaData.get("BROKER_CHANNEL");
            if (object != null) {
                CHANNEL = object.toString();
            }
            if (!TextUtils.isEmpty("")) {
                CHANNEL = CHANNEL + "_";
            }
        }
    }


    public static Map<String, Object> buildCommonRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("Uid", CacheUtils.getString("current_uid"));
        map.put("Aid", CacheUtils.getString("current_aid"));
        map.put("cKey", "CKEY_PLACEHOLDER");
        map.put("sKey", CacheUtils.getString("current_skey"));
        map.put("appVersion", BrokerApplication.VERSION_INFO);
        Map<String, Object> temp = new HashMap<>();
        temp.put("ID", AndroidUtils.getDeviceId(mContext));
        temp.put("type", 1);
        temp.put("channel", CHANNEL);
        map.put("deviceInfo", new JSONObject(temp));
        return map;
    }

    protected CharSequence getSuccessedCode() {
        return !TextUtils.isEmpty(successCode) ? successCode : (mRequestUrl.contains(DOMAIN_PUSH) ? "0" : "1");
    }

    public BrokerBaseRequest() {
        this(null);
    }

    public BrokerBaseRequest(Activity activity) {
        if (activity != null) {
            mActivity = activity;
            mRequestDialog = new BrokerRequestDialog(activity);
            mErrorDialog = new BrokerHintDialog(activity);
        }
        mListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        String result = response.toString();

                        if (!TextUtils.isEmpty(result)) {
                            deliverResponse(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error instanceof NoConnectionError) {
                    if (mErrorDialog != null) {
                        mErrorDialog.show("请求超时，请稍后重试");
                    }
                }
                try {
                    requestFailed(ERROR_DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 对返回结果进行相应的处理
     * @param result
     */
    protected abstract void deliverResponse(String result);

    public BrokerBaseRequest setSuccessCode(String code) {
        successCode = code;
        return this;
    }

    protected abstract Request createRequest(int method, String url, String params,
                                             Response.Listener listener, Response.ErrorListener errorListener);

    /**
     * 对请求参数进行转换
     * @return
     */
    protected abstract String parseRequestParams(Map<String, Object> params);

    public BrokerBaseRequest setUrl(String url) {
        mRequestUrl = url;
        // 主域名
        if (!url.contains("http")) {
            mRequestUrl = DOMAIN + url;
        }
        return this;
    }

    public BrokerBaseRequest addParams(String key, Object value) {
        if (mRequestParams == null) {
            mRequestParams = buildCommonRequestParams();
        }
        mRequestParams.put(key, value);
        return this;
    }

    public BrokerBaseRequest addParams(Map<String, Object> params) {
        if (mRequestParams == null) {
            mRequestParams = buildCommonRequestParams();
        }
        for (String key : params.keySet()) {
            mRequestParams.put(key, params.get(key));
        }
        return this;
    }

    /**
     * 设置对话框内容
     * @param msg String
     * @return BrokerBaseRequest
     */
    public BrokerBaseRequest setMsg(String msg) {
        if (mRequestDialog != null) {
            mRequestDialog.setMsg(msg);
        }
        return this;
    }

    public BrokerBaseRequest setParams(Map<String, Object> params) {
        mRequestParams = params;
        return this;
    }


    public BrokerBaseRequest setType(int type) {
        mRequestMethod = type;
        return this;
    }

    public BrokerBaseRequest setListener(OnRequestListener listener) {
        mRequestListener = listener;
        return this;
    }

    public BrokerBaseRequest setErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
        return this;
    }

    public BrokerBaseRequest setIsEncry(boolean isEncry) {
        mIsEncry = isEncry;
        return this;
    }

    public BrokerBaseRequest addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    /**
     * 公用发起请求的部分
     */
    public void request() {
        if (!isNetworkAvailable()) {
            if (!mErrorDialogHasShowed) {
                if (mErrorDialog != null) {
                    mErrorDialogHasShowed = true;
                    mErrorDialog.show("联网失败，请检查设置后重试");
                }
            }
            requestFailed(NO_NETWORK);
            return;
        }
        if (mRequestParams == null) {
            mRequestParams = buildCommonRequestParams();
        }
        if (!mRequestParams.containsKey("deviceInfo")) {
            mRequestParams.put("appVersion", BrokerApplication.VERSION_INFO);
            Map<String, Object> temp = new HashMap<>();
            temp.put("ID", AndroidUtils.getDeviceId(mContext));
            temp.put("type", 1);
            temp.put("channel", CHANNEL);
            mRequestParams.put("deviceInfo", new JSONObject(temp));
        }
        // 判断参数非空
        boolean paramsIllegal = isNull(mRequestUrl);
        if (paramsIllegal) {
            requestFailed(ERROR_DEFAULT);
            t("非法参数，无法完成请求");
            return;
        }
        try {
            String params = parseRequestParams(mRequestParams);
            mRequest = createRequest(mRequestMethod, mRequestUrl, params, mListener, mErrorListener);
            mRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                    0, 1.0f));
            mRequestQueue.add(mRequest);
            requestExecuting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断是否有网络
     */
    private boolean isNetworkAvailable() {
        return Utils.isNetworkConnected(mContext);
    }

    /**
     * 判断多个参数是否为null并决定是否发起请求
     * @param objs
     * @return true为不发起请求
     */
    private boolean isNull(Object... objs) {
        boolean isNull = false;
        for (Object object : objs) {
            if (object == null) {
                isNull = true;
                break;
            }
        }
        return isNull;
    }

    /**
     * 当请求开始执行时会触发此方法
     */
    private void requestExecuting() {
        if (mRequestDialog != null) {
            mHandler.postDelayed(mShowDialogRunnable, DIALOG_DELAY);
        }
    }


    protected void requestSuccessed(String result) {
        mHandler.removeCallbacks(mShowDialogRunnable);
        if (mRequestDialog != null) {
            mRequestDialog.dismiss();
        }
        if (mRequestListener != null) {
            try {
                mRequestListener.onSucceed(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void requestFailed(int errorCode) {
        mHandler.removeCallbacks(mShowDialogRunnable);
        if (mRequestDialog != null) {
            mRequestDialog.dismiss();
        }
        if (errorCode == ERROR_DEFAULT) {
            if (mRequestListener != null) {
                mRequestListener.onFailed(-100);
            }
        } else if (errorCode == NO_NETWORK) {
            networkErrorCallback();
        } else {
            if (mRequestListener != null) {
                mRequestListener.onFailed(errorCode);
            }
        }
    }

    protected void networkErrorCallback() {

    }

    /**
     * 处理预设的错误码
     * @return 如果处理过，返回true，没有处理过，返回false
     */
    private boolean handledDefaultError(int errorCode) {
        String errorMsg = null;
        switch (errorCode) {
            case 10001:
                errorMsg = "客户端校验失败";
                break;
            case 10002:
                errorMsg = "登录校验失败";
                break;
            case 10003:
                errorMsg = "无效经纪人";
                break;
            default:
                break;
        }
        t(errorMsg);
        return errorMsg != null;
    }

    public void v(String msg) {

    }


    public void t(String msg) {
        if (mContext != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求结果的监听
     */
    public interface OnRequestListener {
        void onSucceed(String result);

        void onFailed(int errorCode);
    }

}
