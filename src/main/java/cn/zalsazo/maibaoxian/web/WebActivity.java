/*
 * Hosts a configurable WebView screen driven by Intent extras. onCreate picks one of three
 * layouts, onInitViews configures the WebView, caching, user agent and JS bridge, and onInitData
 * sizes the back button or sets the title, then loads inline HTML and/or the target URL. A
 * location service runs between onStart and onStop and caches the latest city and coordinates in
 * CacheUtils. checkHijack fetches a page through OkHttp and compares a response header with an
 * expected value from CheckHijackInfo. On a mismatch it retries through a mapped IP, then hands
 * the HTML to LoadHtmlRunnable. mTargetUrl and mHost are written by the redirect interceptor on
 * OkHttp's thread and read by LoadHtmlRunnable on the UI thread.
 */
package cn.zalsazo.maibaoxian.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.baidulocation.LocationService;
import cn.zalsazo.maibaoxian.http.HttpConfig;
import cn.zalsazo.maibaoxian.okhttp.HttpGet;
import cn.zalsazo.maibaoxian.okhttp.cookie.CookieJarImpl;
import cn.zalsazo.maibaoxian.okhttp.cookie.store.WebViewCookieStore;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.module.CheckHijackInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class WebActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate, onInitViews and onInitData; callers such as
     * WebTestActivity put values under these names.
     */
    public final static String WEB_URL = "url";
    public final static String WEB_HTML = "html";
    public final static String WEB_TITLE = "title";

    public final static String HIDE_ACTION_BAR = "hideActionBar";
    public final static String HIDE_BACK_VIEW = "hideBackView";
    public final static String PINNED_STATUS_BAR = "pinnedStatusBar";
    public final static String FLAG_PAGE = "flag_page";
    public final static String AUTO_SHOW_DIALOG = "autoShowDialog";
    public final static String CHECK_HIJACK = "checkHijack";


    /**
     * Relative directory names resolved through FileUtils.getFileName for the app cache and the
     * WebView database.
     */
    private final static String CACHE_DIR = "webcache/";
    private final static String CACHE_DB_DIR = "webcacheDB/";
    /**
     * Charset used only for inline HTML from the WEB_HTML extra; HTML fetched by checkHijack is
     * loaded as UTF-8 instead.
     */
    private static final String DEFAULT_ENCODED = "gbk";
    protected WebView mWebView;
    private Intent mIntent;
    private LocationService mLocService;
    private BrokerWebviewClient mWebViewClient;
    private boolean mHideActionBar = false;
    private boolean mHideBackView = false;
    private boolean mPinnedStatusBar = true;
    private ImageView mBackIv;
    private WebViewCookieStore webViewCookieStore;
    private BrokerJsInterface jsInterface;
    /**
     * Scheme-completed target URL; the redirect interceptor overwrites it with the redirect
     * target, so LoadHtmlRunnable bases the page on the final address.
     */
    private String mTargetUrl;
    private String mTargetHtml;
    private String mUA;
    private OkHttpClient mClient;
    /* 是否检查网络劫持 */
    private boolean isCheckHijack;
    private boolean mAutoShowDialog;
    /**
     * Host name used as the page's base host; it is set from the first URL and replaced on
     * redirect only when the new host is not an IP address.
     */
    private String mHost;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        // Every boolean extra defaults to true, so a caller must pass false explicitly to show the
        // action bar, show the back button or unpin the status bar.
        mHideActionBar = mIntent.getBooleanExtra(HIDE_ACTION_BAR, true);
        mHideBackView = mIntent.getBooleanExtra(HIDE_BACK_VIEW, true);
        mPinnedStatusBar = mIntent.getBooleanExtra(PINNED_STATUS_BAR, true);
        mAutoShowDialog = mIntent.getBooleanExtra(AUTO_SHOW_DIALOG, true);
        mTargetHtml = mIntent.getStringExtra(WEB_HTML);
        /*设置不隐藏actionbar*/
        if (!mHideActionBar){
            setContentView(R.layout.activity_web);
        } else { /*设置隐藏actionbar*/
            // Three layouts result: action bar shown (activity_web), hidden with a pinned status
            // bar, or hidden without one; the pinned flag only matters when the action bar is
            // hidden.
            if (mPinnedStatusBar) /*状态同统一颜色*/ {
                setContentView(R.layout.activity_web_no_actionbar_pinned_statusbar);
            } else {
                setContentView(R.layout.activity_web_no_actionbar);
            }
        }

    }

    @Override protected void onStart() {
        super.onStart();
        // The service is built once and reused on later onStart calls; the scan span is 1000 * 2 =
        // 2000 ms between location requests.
        if (mLocService == null) {
            LocationClientOption option = LocationService.getDefaultLocationClientOption();
            option.setScanSpan(1000 * 2);
            mLocService = new LocationService(this, option);
            mLocService.registerListener(mListener);
        }
        mLocService.start();
    }

    @Override protected void onStop() {
        super.onStop();
        // Relies on onStart having already created mLocService.
        mLocService.stop();
    }

    /**
     * 获取定位之后所有信息
     */
    private BDLocationListener mListener = new BDLocationListener() {

        // Fixes that are null or report a server error are dropped; other fixes overwrite the
        // cached values, with doubles stored as strings (31.23 becomes "31.23").
        @Override public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError)
                return;
            String city = bdLocation.getCity();
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            CacheUtils.putString("current_gps_city", city);
            CacheUtils.putString("current_latitude", latitude + "");
            CacheUtils.putString("current_longitude", longitude + "");
            Log.i("LOCATION", "city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
        }
    };

    @Override public void onInitViews() {
        // The back image may be absent from the chosen layout, hence the null check before
        // changing its visibility.
        mBackIv = (ImageView) findViewById(R.id.activity_web_back_iv);

        /**
         * 若隐藏actionbar则根据设置显示或隐藏返回按钮
         */
        if (mHideActionBar && mBackIv != null) {
            if (mHideBackView) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                mBackIv.setVisibility(View.INVISIBLE);
            } else {
                mBackIv.setVisibility(View.VISIBLE);
            }

        }
        mWebView = findWebView();
        //设置本地cookie
        webViewCookieStore = new WebViewCookieStore(this);

        WebSettings webSettings = mWebView.getSettings();
        // 启用js
        webSettings.setJavaScriptEnabled(true);
        // 当渲染当前窗口时，允许其自动打开一个新窗口，默认false.
        // 若此处设置为false,在用js的window.open打开窗口时不生效
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许其file协议
        webSettings.setAllowFileAccess(true);

        // 设置UA，用于服务器识别是从哪个客户端来的
        mUA = webSettings.getUserAgentString() + HttpConfig.getUserAgent(this);
        // The app's part is appended straight onto the default agent with no separator added here;
        // mUA is also sent as the User-Agent header in checkHijack, so both paths identify the
        // same client.
        webSettings.setUserAgentString(mUA);

        //********************************缓存相关***************************

        //定义是否为有网状态
        boolean netWorkState = Utils.isNetworkConnected(this);

        //有网状态
        if (netWorkState) {
            // Connectivity is checked once at setup, so the cache mode does not follow later
            // network changes.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else /*无网络*/ {
            //LOAD_CACHE_ELSE_NETWORK ：只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(FileUtils.getInstance().getFileName(CACHE_DIR));
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);// 设置缓冲大小，5M

        webSettings.setDomStorageEnabled(true); //设置适应Html5 //重点是这个设置
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        //设置数据库路径
        webSettings.setDatabasePath(FileUtils.getInstance().getFileName(CACHE_DB_DIR));

        // JS接口
        jsInterface = getJsInterface();
        // Page scripts reach the BrokerJsInterface methods through the global name "bxdd_android".
        mWebView.addJavascriptInterface(jsInterface, "bxdd_android");
        isCheckHijack = mIntent.getBooleanExtra(CHECK_HIJACK, false);
        isCheckHijack = false;
        // 设置 WebViewClient，内置浏览器内的链接都在该 WebViewClient 中处理
        mWebViewClient = new BrokerWebviewClient(this);
        if (!mAutoShowDialog) {
            // When auto dialogs are off, the client is told so; checkHijack likewise calls
            // cancelDialog only when they are on.
            mWebViewClient.disableAutoShowDialog();
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        //设置 WebChromeClient
        mWebView.setWebChromeClient(new BrokerChromeClient());

    }

    /**
     * Subclasses may override this to supply another WebView; it runs before any settings are
     * applied, so it must not return null.
     */
    protected WebView findWebView() {
        return (WebView) findViewById(R.id.activity_web_wv);
    }

    @Override public void onInitListeners() {
    }

    @Override public void onInitData() {
        // With the action bar hidden, the back image becomes a 45dp square 5dp from the left,
        // pushed down by the status bar height so it clears a transparent status bar; this
        // requires the no-action-bar layouts to contain activity_web_back_iv.
        if (mHideActionBar) {
            //获取转换宽
            int width = (int) AndroidUtils.dp2px(this, 45);

            //获取间距
            int marginLeft = (int) AndroidUtils.dp2px(this, 5);

            //添加参数
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(width, width);

            //设置参数
            params.setMargins(marginLeft, getStatusBarHeight(), 0, 0);

            //添加参数
            mBackIv.setLayoutParams(params);
            mBackIv.setOnClickListener(this);
            setStatusBarTintColor(Color.TRANSPARENT);
        } else {
            String titleStr = getWebTitle();
            setTitle(titleStr, this);
        }
        mTargetHtml = mIntent.getStringExtra(WEB_HTML);
        // Inline HTML gets a null base URL; if WEB_URL is also set, the URL load below is issued
        // after it.
        if (!TextUtils.isEmpty(mTargetHtml)) {
            mWebView.loadDataWithBaseURL(null, mTargetHtml, "text/html", DEFAULT_ENCODED, null);
        }

        mTargetUrl = getWebUrl();
        if (!TextUtils.isEmpty(mTargetUrl)) {
            // 补全 Scheme
            if (!mTargetUrl.contains("://")) {
                mTargetUrl = "http://" + mTargetUrl;
            }

            // The hijack path needs the map to hold both checkKey and checkValue; it records the
            // host, fetches through checkHijack and returns, so the WebView never loads the URL
            // directly.
            if (isCheckHijack && (CheckHijackInfo.getHijackMap() != null)) {
                Object key = CheckHijackInfo.getHijackMap().get("checkKey");
                Object value = CheckHijackInfo.getHijackMap().get("checkValue");
                if ((key != null) && (value != null)) {
                    mHost = HttpUrl.parse(mTargetUrl).host();
                    checkHijack(mTargetUrl, null, false);
                    return;
                }
            }
            mWebView.loadUrl(mTargetUrl);
        }
    }


    /**
     * 拦截重定向并保留cookie的OkHttpClient
     */
    private OkHttpClient getClient() {
        // Built lazily once. Its cookie jar wraps webViewCookieStore, which is created in
        // onInitViews, so this must not run earlier.
        if (null == mClient) {
            mClient = new OkHttpClient.Builder()
                    .cookieJar(new CookieJarImpl(webViewCookieStore))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override public Response intercept(Chain chain) throws IOException {
                            // Follows one redirect itself, saving the target in mTargetUrl and its
                            // host in mHost (skipped for IPs); a redirect answered by another
                            // redirect is returned as is.
                            Request request = chain.request().newBuilder().build();
                            Response response = chain.proceed(request);
                            if (response.isRedirect()) {
                                Request redirect = parseRedirectRequest(response);
                                if (redirect != null) {
                                    mTargetUrl = redirect.url().toString();
                                    String host = HttpUrl.parse(mTargetUrl).host();
                                    if (!WebViewCookieStore.isIp(host)) {
                                        mHost = host;
                                    }
                                    response = chain.proceed(redirect);

                                }
                            }
                            return response;
                        }
                    })
                    .build();
        }
        return mClient;
    }

    private Request parseRedirectRequest(Response userResponse) {
        Request request = null;
        String location = userResponse.header("Location");
        String requestMethod = userResponse.request().method();
        if (location != null) {
            HttpUrl target = userResponse.request().url().resolve(location);
            if (target != null) {
                Request.Builder requestBuilder = userResponse.request().newBuilder();
                if (HttpMethod.permitsRequestBody(requestMethod)) {
                    if (HttpMethod.redirectsToGet(requestMethod)) {
                        requestBuilder.method("GET", null);
                    } else {
                        requestBuilder.method(requestMethod, null);
                    }
                    requestBuilder.removeHeader("Transfer-Encoding");
                    requestBuilder.removeHeader("Content-Length");
                    requestBuilder.removeHeader("Content-Type");
                }
                if (!sameConnection(userResponse, target)) {
                    requestBuilder.removeHeader("Authorization");
                }
                request = requestBuilder.url(target).build();
            }
        }
        return request;
    }

    /**
     * Same connection means equal host, port and scheme; http and https on one host differ.
     */
    private boolean sameConnection(Response response, HttpUrl followup) {
        HttpUrl url = response.request().url();
        return url.host().equals(followup.host())
                && url.port() == followup.port()
                && url.scheme().equals(followup.scheme());
    }

    private void checkHijack(final String url, Map<String, String> headers, final boolean isHijack) {
        final Object key = CheckHijackInfo.getHijackMap().get("checkKey");
        final Object value = CheckHijackInfo.getHijackMap().get("checkValue");
        new HttpGet.Builder()
                .url(url)
                .headers(headers)
                .header("User-Agent", mUA)
                .httpClient(getClient())
                .build(new Callback() {
                    @Override public void onFailure(Call call, IOException e) {
                    }

                    @Override public void onResponse(Call call, Response response) throws IOException {
                        // Runs on OkHttp's thread, so the body is read here and every view change
                        // is posted to the UI thread.
                        String htmlStr = response.body().string();
                        String checkValue = response.header(key.toString());
                        HttpUrl httpUrl = HttpUrl.parse(url);
                        String host = httpUrl.host();
                        if ((TextUtils.isEmpty(checkValue) || !checkValue.equals(value.toString())) && !TextUtils.isEmpty(host)) {
                            if (WebViewCookieStore.isIp(host)) {
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        findViewById(R.id.hijacked_page).setVisibility(View.VISIBLE);
                                        mWebView.setBackgroundResource(R.color.common_backgroud);
                                        if (mAutoShowDialog) {
                                            mWebViewClient.cancelDialog();
                                        }
                                    }
                                });
                                return;
                            }
                            Object mapObject = CheckHijackInfo.getHijackMap().get("hostIPs");
                            String ip = null;
                            if (mapObject != null) {
                                ip = ((Map<String, String>) mapObject).get(host);
                            }

                            if (!TextUtils.isEmpty(ip)) {
                                // 1、替换url中host,修改Host
                                Map<String, String> appendHeaderMap = new HashMap<>(1);
                                appendHeaderMap.put("Host", host);
                                // String.replace swaps every occurrence of the host text,
                                // including any inside the path or query.
                                String hijackLoadUrl = url.replace(host, ip);
                                checkHijack(hijackLoadUrl, appendHeaderMap, true);
                                return;
                            }
                        }

                        // Reached when the header matches, when no alternate IP is mapped, or when
                        // the host is empty; the received HTML is loaded in every such case.
                        mWebView.post(new LoadHtmlRunnable(isHijack, htmlStr));
                    }
                });

    }

    private class LoadHtmlRunnable implements Runnable {
        private boolean isHijack;
        private String mHtml;

        public LoadHtmlRunnable(boolean isHijack, String html) {
            this.isHijack = isHijack;
            mHtml = html;
        }

        @Override public void run() {
            String baseUrl = mTargetUrl;
            String host = HttpUrl.parse(baseUrl).host();
            if (!host.equals(mHost)) {
                baseUrl = baseUrl.replace(host, mHost);
            }
            Log.d("HIJACK_CHECK", "baseUrl ======== " + baseUrl);
            if (isHijack) {
                // Only pages fetched through an IP have their base URL passed to
                // mWebViewClient.addBaseUrl.
                mWebViewClient.addBaseUrl(baseUrl);
            }
            mWebView.loadDataWithBaseURL(baseUrl, mHtml, "text/html", "UTF-8", null);

        }
    }

    /**
     * Factory hook called from onInitViews after mWebView is assigned, so subclasses receive the
     * WebView in use.
     */
    protected BrokerJsInterface getJsInterface() {
        return new BrokerJsInterface(this, mWebView);
    }

    /**
     * 获取请求网络的URL
     */
    protected String getWebUrl() {
        return mIntent.getStringExtra(WEB_URL);
    }

    /**
     * 获取标题
     */
    protected String getWebTitle() {
        return mIntent.getStringExtra(WEB_TITLE);
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
            // Both the action bar's back button and the floating back image close the screen.
            case R.id.activity_web_back_iv:
                onBackPressed();
                break;
        }
    }

    /*
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId =
                getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        //判断是否固定状态栏并且版本不低于4.4
        result =
                (Build.VERSION.SDK_INT >= 19) && mPinnedStatusBar ? result : 0;
        return result;
    }

    @Override public void onBackPressed() {
        // Finishes the activity directly instead of stepping back through WebView history.
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override protected void onDestroy() {
        // The WebView is torn down before super.onDestroy; the JS interface is notified last and
        // only if one was created.
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
        if (jsInterface != null) {
            jsInterface.onDestroy();
        }
    }
}
