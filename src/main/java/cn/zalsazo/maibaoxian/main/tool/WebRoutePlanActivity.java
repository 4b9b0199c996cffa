/*
 * Shows a route-planning web page in a WebView for a start and target passed in by Intent, and
 * feeds the route parameters to the page's JavaScript. onInitViews sets up the WebView and starts
 * loading the page. onInitData reads the Intent extras, starts a location service and checks the
 * drive button. Each change of radio button calls onPlanTypeChanged, which pushes the JSON from
 * generateSearchInfo into the page's onSearchInfoChange function. The page can also pull data
 * through the bxdd_android bridge, which replies by calling a callback the page names, while
 * MyWebClient switches between loading, error and content views.
 */
package cn.zalsazo.maibaoxian.main.tool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.baidulocation.LocationService;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.web.BrokerJsInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRoutePlanActivity extends BaseActivity{
    /**
     * Loaded at start and again on retry; isRoutePageUrl compares links against this URL's scheme
     * and host.
     */
    private static final String url = "http://routes.example/Act/BMap/index.html";

    /**
     * Plan type codes sent as "type" in the search info JSON, so the page must read 0 as drive, 1
     * as transit and 2 as walk.
     */
    public static final int PLAN_TYPE_DRIVE = 0;
    public static final int PLAN_TYPE_TRANS = 1;
    public static final int PLAN_TYPE_WALK = 2;

    /**
     * The start fields are set only in onInitData, copied from the current position.
     */
    private String mStartAddress;
    private String mTargetAddress;
    private LatLng mStartLatLng;
    private LatLng mTargetLatLng;

    /**
     * Filled from the Intent extras only; mapQueryGPS reports these values, not fixes from the
     * location service.
     */
    private LatLng mCurrentLatLng;
    private String mCurrentAddress;

    private int mCurrentPlanType;

    private WebView mWebView;

    private ImageButton mBackBtn;
    private ImageButton mThirdPartyBtn;

    private RadioGroup mRoutePlaneGroup;
    private LinearLayout mLoading;
    private LinearLayout mLoadError;

    private LocationService mLocationService;

    /**
     * Cleared by the first non-null fix the location listener receives.
     */
    boolean isFirstLoc = true;
    private boolean isDataInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_route);
        enableSystemBarTint();
    }

    @Override
    public void onInitViews() {
        this.mRoutePlaneGroup = (RadioGroup)this.findViewById(R.id.routeplan_radiogroup);
        this.mLoadError = (LinearLayout)this.findViewById(R.id.load_error);
        this.mLoading = (LinearLayout)this.findViewById(R.id.webview_loading_layout);
        this.mBackBtn = (ImageButton)this.findViewById(R.id.routeplan_back);
        this.mThirdPartyBtn = (ImageButton)this.findViewById(R.id.routeplan_third_party);

        this.mWebView = (WebView)this.findViewById(R.id.routeplan_webview);
        // JavaScript must be on both for the bridge and for the javascript: URLs that
        // onPlanTypeChanged and the bridge callbacks load.
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.mWebView.getSettings().setAllowFileAccess(true);
        String userAgent = this.mWebView.getSettings().getUserAgentString();
        // The page sees the app version appended to the normal agent string, as "<default agent>
        // MaiBaoXian/<version>".
        userAgent += " MaiBaoXian/" + AndroidUtils.getVersion(this);
        this.mWebView.getSettings().setUserAgentString(userAgent);
        // With no cache, each load and retry fetches the page from the network.
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page's script reaches mapQuerySearchInfo and mapQueryGPS under the name
        // bxdd_android.
        this.mWebView.addJavascriptInterface(new MyJavaScriptInterface(this, this.mWebView), "bxdd_android");
        this.mWebView.setWebViewClient(new MyWebClient());
        this.mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the plain JS alert with a native dialog whose title reads "提示"
                // (notice).
                AlertDialog.Builder b = new AlertDialog.Builder(WebRoutePlanActivity.this);
                b.setTitle("提示");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming the result lets the page's script, paused on alert(),
                            // carry on; returning true tells the WebView the alert is handled
                            // here.
                            result.confirm();
                        }
                    });
                // Not cancelable, so OK is the only way to close it and the result is always
                // confirmed.
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }
        });
        this.mWebView.loadUrl(url);
    }

    @Override
    public void onInitListeners() {
        this.mBackBtn.setOnClickListener(this);
        this.mThirdPartyBtn.setOnClickListener(this);
        this.mLoadError.setOnClickListener(this);
        // RadioGroup calls this for every checked change, including setChecked called from code.
        this.mRoutePlaneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SearchButtonProcess(checkedId);
            }
        });

    }

    @Override
    public void onInitData() {
        Intent data = this.getIntent();
        this.mCurrentAddress = data.getStringExtra("currentAddress");
        // Missing coordinate extras default to 0, so an absent position becomes LatLng(0, 0).
        double latitude = data.getDoubleExtra("currentLatitude", 0);
        double longitude = data.getDoubleExtra("currentLongitude", 0);
        this.mCurrentLatLng = new LatLng(latitude, longitude);

        // The route starts at the position the caller reports as current.
        this.mStartLatLng = this.mCurrentLatLng;
        this.mStartAddress = this.mCurrentAddress;

        this.mTargetAddress = data.getStringExtra("targetAddress");
        latitude = data.getDoubleExtra("targetLatitude", 0);
        longitude = data.getDoubleExtra("targetLongitude", 0);
        this.mTargetLatLng = new LatLng(latitude, longitude);

        LocationClientOption option = LocationService.getDefaultLocationClientOption();
        // Requests a location fix every 2000 ms.
        option.setScanSpan(2000);
        this.mLocationService = new LocationService(this, option);
        // The listener must be registered before start so that no fix is missed.
        this.mLocationService.registerListener(this.mListener);

        // The plan type is fixed to drive here, so the switch always selects R.id.drive; the
        // default branch maps any other code to walk.
        this.mCurrentPlanType = PLAN_TYPE_DRIVE;
        int id;
        switch (this.mCurrentPlanType) {
        case PLAN_TYPE_DRIVE :
            id = R.id.drive;
            break;
        case PLAN_TYPE_TRANS :
            id = R.id.transit;
            break;
        case PLAN_TYPE_WALK :
            id = R.id.walk;
            break;
        default:
            id = R.id.walk;
            break;
        }
        RadioButton radioButton = (RadioButton)this.findViewById(id);
        radioButton.setChecked(true);
        this.mLocationService.start();
        this.isDataInit = true;
    }

    /**
     * Maps a radio button id to a plan type and pushes it to the page; unknown ids change nothing
     * and send nothing.
     */
    public void SearchButtonProcess(int id) {
        switch (id) {
        case R.id.drive:
            this.mCurrentPlanType = PLAN_TYPE_DRIVE;
            this.onPlanTypeChanged();
            break;
        case R.id.transit:
            this.mCurrentPlanType = PLAN_TYPE_TRANS;
            this.onPlanTypeChanged();
            break;
        case R.id.walk:
            this.mCurrentPlanType = PLAN_TYPE_WALK;
            this.onPlanTypeChanged();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case R.id.routeplan_back:
            this.finish();
            break;
        case R.id.routeplan_third_party: {
            // The target goes through LocationService.convert2GpsLocation before being put in a
            // geo URI such as geo:31.2,121.4?q=<target address>.
            LatLng tLatLng = LocationService.convert2GpsLocation(mTargetLatLng);
            String currentPosition = String.format("geo:%s,%s?q=%s", tLatLng.latitude, tLatLng.longitude, this.mTargetAddress);
            Uri uri = Uri.parse(currentPosition);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity is reached only when Utils.isIntentAvailable reports an app that can
            // take the geo URI.
            boolean flag = Utils.isIntentAvailable(this, intent);
            if (flag){
                this.startActivity(intent);
            } else{
                t("当前未安装第三方地图");
            }
        }
            break;
        case R.id.load_error:
            // Retry reloads the start page; onPageStarted then shows the loading view again.
            this.mWebView.loadUrl(url);
            break;
        default:
            break;
        }
    }

    private static boolean isRoutePageUrl(String target) {
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Each of these three methods shows exactly one of the web view, the loading view and the
     * error view.
     */
    private void showLoading() {
        this.mWebView.setVisibility(View.GONE);
        this.mLoading.setVisibility(View.VISIBLE);
        this.mLoadError.setVisibility(View.GONE);
    }

    private void loadSuccess() {
        this.mWebView.setVisibility(View.VISIBLE);
        this.mLoading.setVisibility(View.GONE);
        this.mLoadError.setVisibility(View.GONE);
    }

    private void loadError() {
        this.mWebView.setVisibility(View.GONE);
        this.mLoading.setVisibility(View.GONE);
        this.mLoadError.setVisibility(View.VISIBLE);
    }

    private class MyWebClient extends WebViewClient {
        /**
         * Keeps an error visible across onPageFinished, which the WebView still calls after
         * onReceivedError; it is reset at every page start.
         */
        private boolean mLoadFailed = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadFailed = false;
            showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the route host load in this WebView, other links go to an outside app if
            // one exists and are dropped otherwise; returning true means the WebView never follows
            // them on its own.
            if (isRoutePageUrl(url)) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (Utils.isIntentAvailable(WebRoutePlanActivity.this, intent)) {
                    WebRoutePlanActivity.this.startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mLoadFailed) {
                loadSuccess();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mLoadFailed = true;
            loadError();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 定位SDK监听函数
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes only clear isFirstLoc; they never update mCurrentLatLng or the page.
            if (bdLocation == null || mWebView == null) {
                return;
            }
            if (isFirstLoc) {
                isFirstLoc = false;
            }
        }
    };

    private void onPlanTypeChanged() {
        // Builds a call such as javascript:onSearchInfoChange('{"type":1,...}'), with the JSON run
        // through Utils.moveSingleQuotes before it is wrapped in single quotes.
        String js = String.format("javascript:%s('%s')", "onSearchInfoChange", Utils.moveSingleQuotes(this.generateSearchInfo()));
        this.mWebView.loadUrl(js);
    }



    /**
     * js 与 java 交互
     */
    private class MyJavaScriptInterface extends BrokerJsInterface {
        public MyJavaScriptInterface(BaseActivity context, WebView view) {
            super(context, view);
        }

        /**
         * html5 调用此方法查询 start, target 相关信息
         *
         * @param jsonStr
         */
        @JavascriptInterface
        public void mapQuerySearchInfo(final String jsonStr) {
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to the WebView's own thread before the WebView is touched.
            WebRoutePlanActivity.this.mWebView.post(new Runnable() {

                @Override
                public void run() {
                    JSONObject json;
                    try {
                        json = new JSONObject(jsonStr);
                        // jsonStr must be JSON with a "callback" key that names a page function;
                        // bad JSON or a missing key throws JSONException, which is only logged, so
                        // the page gets no reply.
                        String callback = json.getString("callback");
                        String callbackStr = WebRoutePlanActivity.this.generateSearchInfo();
                        String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(callbackStr));
                        WebRoutePlanActivity.this.mWebView.loadUrl(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * html5 调用此方法查询当前位置坐标
         *
         * @param jsonStr
         */
        @JavascriptInterface
        public void mapQueryGPS(final String jsonStr) {
            WebRoutePlanActivity.this.mWebView.post(new Runnable() {

                @Override
                public void run() {
                    JSONObject json;
                    try {
                        json = new JSONObject(jsonStr);
                        String callback = json.getString("callback");

                        Map<String, Object> map = new HashMap<String, Object>();
                        // x carries longitude and y latitude, so latitude 31.2 and longitude 121.4
                        // give {"x":121.4,"y":31.2}, with the keys in HashMap order.
                        map.put("x", WebRoutePlanActivity.this.mCurrentLatLng.longitude);
                        map.put("y", WebRoutePlanActivity.this.mCurrentLatLng.latitude);

                        String callbackStr = new JSONObject(map).toString();
                        String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(callbackStr));
                        WebRoutePlanActivity.this.mWebView.loadUrl(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered before the service stops, so no fix arrives during
        // teardown.
        if (this.mLocationService != null) {
            this.mLocationService.unregisterListener(mListener);
            this.mLocationService.stop();
        }
        if (this.mWebView != null) {
            // Child views are removed before destroy, and the WebView is not used again after
            // that.
            this.mWebView.removeAllViews();
            this.mWebView.destroy();
        }
    }

    /**
     * Builds the JSON string the page reads for both onSearchInfoChange and the mapQuerySearchInfo
     * callback. The _x keys carry longitude and the _y keys latitude, "city" carries the start
     * address, and "type" carries the plan code. A walk plan gives {"type":2,"start_x":121.4,...}.
     */
    private String generateSearchInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("start_x", this.mStartLatLng.longitude);
        map.put("start_y", this.mStartLatLng.latitude);
        map.put("end_x", this.mTargetLatLng.longitude);
        map.put("end_y", this.mTargetLatLng.latitude);
        map.put("city", this.mStartAddress);
        map.put("end_name", this.mTargetAddress);
        map.put("type", this.mCurrentPlanType);
        return new JSONObject(map).toString();
    }
}
