/*
 * Drives a WebView's loading dialog and its link handling. When an Activity is given, the
 * constructor creates and shows a progress dialog. The dialog reappears at each page start unless
 * auto-show is disabled, and it is dismissed when a page finishes or reports an error. Links are
 * reloaded inside the same WebView, except tel: and sms: ones, which are handed to an external
 * intent. A URL registered through addBaseUrl gets, on its next finish, the script stored under
 * loadIPScript in CheckHijackInfo's map run as a javascript: URL.
 */
package cn.zalsazo.maibaoxian.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalsazo.maibaoxian.http.BrokerRequestDialog;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.version.module.CheckHijackInfo;

import java.util.ArrayList;
import java.util.List;

public class BrokerWebviewClient extends WebViewClient {
	private BrokerRequestDialog mRequestDialog;
	private boolean mAutoShowDialog = true;
	private List<String> mList;
	public static final String HTML_TAG = "<!--bxddtag-->";

	/**
	 * Activity 页面传过来的
	 */
	public BrokerWebviewClient(Activity activity) {
		// With no Activity there is no dialog, so every dialog call below is skipped by its null
		// check.
		if (activity != null){
			mRequestDialog = new BrokerRequestDialog(activity);
			mRequestDialog.setMsg("加载中...");
			mRequestDialog.show();
		}
	}

	public BrokerWebviewClient() {
		this(null);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("HIJACK_CHECK","startLoad" + " url----> "+url);

		if (mAutoShowDialog && mRequestDialog != null)
			mRequestDialog.show();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		 Context context = webView.getContext();
		// tel: is tried before sms:. A URL matching either is handed off and never loaded here;
		// for example, tel:123 starts a view intent if one resolves.
		if (!handleProtocol(context, url, "tel:")
				&& !handleProtocol(context, url, "sms:")) {
			webView.loadUrl(url);
		}
		// Returning true means the WebView never navigates on its own, so every link that is not
		// tel or sms goes through the explicit loadUrl above.
		return true;
	}

	private boolean handleProtocol(Context context, String url, String protocol) {
		boolean result = false;

		// A matching prefix counts as handled even when no activity can take the intent, so such a
		// link is then neither opened nor loaded.
		if (url.startsWith(protocol)) {
			result = true;
			Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (AndroidUtils.isIntentAvailable(context, newIntent)) {
				context.startActivity(newIntent);
			}
		}
		return result;
	}

	/**
	 * The list is created lazily. A URL added twice still runs the script on a second finish,
	 * because remove drops one entry at a time.
	 */
	public void addBaseUrl(String url) {
		if (mList == null)
			mList = new ArrayList<String>();
		mList.add(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mRequestDialog != null)
			mRequestDialog.dismiss();

		// Matching is exact string equality with the finished URL, and the removal makes the
		// script run once per registration.
		if (mList != null && mList.contains(url)) {
			mList.remove(url);

			if (CheckHijackInfo.getHijackMap() != null) {
				Object js = CheckHijackInfo.getHijackMap().get("loadIPScript");
				if (js != null) {
					// The stored value is turned into text and prefixed with javascript: so that
					// loadUrl evaluates it in the page that just finished.
					String s = "javascript:" + js.toString();
					Log.d("HIJACK_CHECK", "js ======== "+s);
					view.loadUrl(s);
				}
			}
		}
		super.onPageFinished(view, url);
	}

	@SuppressLint("NewApi") @Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Only logs the URL; the default response is returned unchanged.
		WebResourceResponse res = super.shouldInterceptRequest(view, url);
		Log.d("HIJACK_CHECK", "shouldInterceptRequest" + "   url ======== "+url);
		return res;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Every SSL error cancels the request instead of proceeding.
		handler.cancel();
	}

	@SuppressLint("NewApi") @Override
	public void onReceivedError(WebView view, WebResourceRequest request,
			WebResourceError error) {
		super.onReceivedError(view, request, error);
		if (mRequestDialog != null)
			mRequestDialog.dismiss();
	}

	public void cancelDialog() {
		if (mRequestDialog != null)
			mRequestDialog.dismiss();
	}

	public void disableAutoShowDialog() {
		// Stops only the re-show at each page start; a dialog already shown by the constructor
		// stays up until a finish, an error or cancelDialog.
		this.mAutoShowDialog = false;
	}	
}
