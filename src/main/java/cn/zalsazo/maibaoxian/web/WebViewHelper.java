/*
 * Abstract helper that wires a WebView and its loading and error views, found through
 * OnInteractionInterface.findView. The constructor runs onInitViews, onInitListeners and
 * onInitData in that order, so the interface must resolve those ids during construction. Setup
 * enables JS, appends a version suffix to the user agent and picks the cache mode from
 * connectivity. The MyWebView client shows a loading indicator when a page starts and hides it
 * when the page finishes or fails. The isError flag decides whether the WebView or the error
 * layout is visible. The indicator is a dialog or an inline layout, chosen by mIsLoadDialog.
 */
package cn.zalsazo.maibaoxian.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.InitializationInterface;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

public abstract class WebViewHelper implements InitializationInterface {

    public static final String TAG = "WebViewHelper.class";
    private WebView mWebView;
    private View mLoadingLayout;
    private Dialog mLoadingDialog;
    private boolean mIsLoadDialog = true;
    private Activity mActivity;
    private OnInteractionInterface mInteractionInterface;
    private String mLinkUrl;
    private LinearLayout mErrorLayout;
    private boolean isError = false;

    /**
     * The init methods run from this constructor, before any subclass constructor body, so
     * subclass overrides must not rely on their own fields being initialized.
     */
    public WebViewHelper(Activity activity, OnInteractionInterface mInteractionInterface) {
        this.mActivity = activity;
        this.mInteractionInterface = mInteractionInterface;
        onInitViews();
        onInitListeners();
        onInitData();
    }

    @Override
    public void onInitViews() {
        mWebView = (WebView) mInteractionInterface.findView(R.id.routeplan_webview);
        mErrorLayout = (LinearLayout) mInteractionInterface.findView(R.id.load_error);
        mLoadingLayout = mInteractionInterface.findView(R.id.webview_loading_layout);
        // mIsLoadDialog starts true, so the dialog is created here; later switching with
        // enableLoadingDialog reuses it or falls back to the layout.
        onCreateLoadingObject();
    }



    @Override
    public void onInitListeners() {

        // onClick below is empty, so taps on the error layout do nothing unless a subclass
        // overrides it.
        mErrorLayout.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // Starts as the interface's link; onPageStarted later replaces it with each page's URL.
        mLinkUrl = mInteractionInterface.getLink();

        WebSettings webSettings = mWebView.getSettings();

        //是否支持JavaScript的执行
        //默认情况下，出于安全考虑，WebView是禁止执行JavaScript脚本的，如需使用，需要通过WebSettings进行开启：
        webSettings.setJavaScriptEnabled(true);

        //允许JS自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置是否允许访问文件数据
        //默认是允许的，如果不允许则webview不能加载本地的文件Html页面
        webSettings.setAllowFileAccess(true);


        //允许JS自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置UA，用于服务器识别是从哪个客户端来的
        String old = mWebView.getSettings().getUserAgentString();
        // The suffix is a fixed marker plus AndroidUtils.getVersion for the activity, separated
        // from the default agent by a space.
        String useAgent = old + " MaiBaoXian/" + AndroidUtils.getVersion(mActivity);
        webSettings.setUserAgentString(useAgent);



        // 有网络时使用默认缓存模式，根据HTTP头信息判断是否需要重新加载；
        // 无网络时优先使用缓存，这样没网络的时候可以看到缓存内容
        if (!Utils.isNetworkConnected(mActivity)) {
            // Connectivity is checked once here, so a page opened offline keeps preferring the
            // cache after the network returns.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);

        // 设置缓存大小（5M）
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);

        // 设置可以使用数据库
        webSettings.setDatabaseEnabled(true);

        //以上为缓存的部分

        //WebViewClient主要辅助WebView处理各种通知、请求事件的
        mWebView.setWebViewClient(new MyWebView());


    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 后退
     */
    public void goBack() {
        // Does nothing when there is no history to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * 加载URL
     */
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    protected void onCreateLoadingObject() {
        if (mIsLoadDialog) {
            mLoadingDialog = new Dialog(mActivity, R.style.Theme_Dialog);
            mLoadingDialog.setContentView(R.layout.broker_request_dialog);
        }
    }

    /**
     * Posts to the UI thread so WebView callbacks on any thread can toggle the indicator; the
     * branch reads mIsLoadDialog at run time.
     */
    public void onShowLoadingObject() {
        // UI改变要切换主线程
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadDialog) {
                    mLoadingDialog.show();
                } else {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class MyWebView extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onShowLoadingObject();
            // isError is reset for each new page; onReceivedError sets it, and onPageFinished
            // reads it to pick which view to show.
            isError = false;
            mLinkUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        //系统加载某个URL之前会尝试回调此方法——通过点击WebView中的某个连接，
        // 表示WebView准备加载此出URL，url的值表示该覆盖的链接。
        //返回值说明：true系统不加载该URL，false系统加载该URL
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded in this same WebView, then the interface is notified; returning
            // true stops the system from loading it a second time.
            view.loadUrl(url);
            mInteractionInterface.shouldOverrideUrlLoading(view, url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onHideLoadingObject();
            super.onPageFinished(view, url);
            v("loadFinish():url------>" + url);
            // onReceivedError has already hidden the WebView and set isError, so a failed load
            // ends with the error layout shown; success restores the WebView.
            if (isError) {
                mWebView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
            } else {
                mWebView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            mWebView.setVisibility(View.INVISIBLE);
            onHideLoadingObject();
            super.onReceivedError(view, errorCode, description, failingUrl);
            v("loadErrorUrl = " + failingUrl);
            isError = true;
        }
    }

    public void onHideLoadingObject() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadDialog) {
                    mLoadingDialog.dismiss();
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置加载方式
     *
     * @param enable true则使用dialog样式加载
     */
    public void enableLoadingDialog(boolean enable) {
        // Switches indicator style and dismisses any existing dialog, so switching mid-load does
        // not leave it on screen.
        mIsLoadDialog = enable;
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * WebView必须主动销毁
     */
    public void destory() {
        // Owners must call this themselves to release the WebView; it is safe to call when no
        // WebView was found.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public void v(String text) {
    }

    public void t(String text) {
        // Shows a short toast only for non-empty text.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callbacks the owner supplies: the starting link, notice of each overridden navigation, and
     * view lookup by resource id.
     */
    public interface OnInteractionInterface {

        /**
         * 获取链接
         *
         * @return 链接
         */
        String getLink();

        /**
         * 跳转URL——第一个参数为当前WebView对象，第二个参数为跳转的URL链接
         *
         * @param webView
         * @param url
         */
        void shouldOverrideUrlLoading(WebView webView, String url);

        /**
         * 查找View
         *
         * @param resId
         * @return View
         */
        View findView(int resId);

    }
}
