/*
 * Bridges JavaScript running in a WebView to native Android features. Each @JavascriptInterface
 * method is called off the UI thread, so it parses its JSON argument inside a Runnable posted to
 * the WebView. It answers by loading a "javascript:callback(...)" URL. Pages can also register
 * named event callbacks in the static map keyed by Activity. triggerEvent broadcasts an intent
 * carrying a process-wide token, and every live instance's receiver looks up its own Activity's
 * callback for that event. The hosting Activity must call onDestroy so its map entry and receiver
 * are released.
 */
package cn.zalsazo.maibaoxian.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.appcommon.BrokerDialog;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.bean.NavigationBarRightButtonBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerRequestDialog;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.ActivityStack;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.BrokerPageDealUtil;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.CheckVersion;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bxdd.broker.Base64Util;
import com.bxdd.broker.EncryptionHelper;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS调用原生功能接口.
 */
public class BrokerJsInterface {

	/**
	 * Sentinel that getPackageNameFromPlatform returns for the "all" platform key in place of a
	 * package name; it is handed on to Utils.checkAppAvailable.
	 */
	public static final String APP_DO_NOT_NEED_CHECK = "do not need check";

	/**
	 * Context对象
	 */
	private BaseActivity mActivity;
	/**
	 * HTML容器
	 */
	private WebView mWebView;
	private Map<String, String> mEventsMap = new HashMap<>(1);
	private BrokerDialog mDialog;

	/**
	 * Shared by every instance in the process: each Activity maps to its own
	 * event-name-to-JS-callback table. Entries are added by putEvent and removed by removeEvent or
	 * onDestroy, so an Activity stays referenced here until one of those runs.
	 */
	public static Map<Activity, Map<String, String>> mEvents;
	/**
	 * Generated once per class load and put on every trigger broadcast; onReceive ignores any
	 * trigger intent whose token differs, so only broadcasts sent by this class in the same
	 * process fire callbacks.
	 */
	private static final String EVENT_TOKEN = UUID.randomUUID().toString();
	/**
	 * Created and registered at most once per instance by registerBrodcast; it is set back to null
	 * after unregistering so a later registration can create a new one.
	 */
	private RegisterEventReceiver mRegisterEventReceiver;
	/**
	 * Built lazily on the first showDatePicker call and reused, with new dates and a new listener
	 * set on each call.
	 */
	private DatePickerWindow mDatePickerWindow;
	/**
	 * Built once here and reused by showAnimation and both hideAnimation overloads, so a hide
	 * always dismisses the same dialog a show opened.
	 */
	private BrokerRequestDialog mRequestDialog;

	/**
	 * 构造方法.
	 * 
	 * @param activity
	 *            Context对象
	 * @param webView
	 *            HTML容器
	 */
	public BrokerJsInterface(BaseActivity activity, WebView webView) {
		// Both dialogs are bound to the given Activity at construction time, so an instance must
		// not outlive that Activity.
		mWebView = webView;
		mActivity = activity;
		mDialog = new BrokerDialog(activity);
		mRequestDialog = new BrokerRequestDialog(activity);
	}

	/**
	 * Posts to the WebView's message queue so the runnable runs on the UI thread after work
	 * already queued there; used by the event-related bridge methods.
	 */
	protected void runOnUiThread(Runnable runnable) {
		mWebView.post(runnable);
	}

	@JavascriptInterface
	public void checkVersion() {
		CheckVersion.getInstance().checkVersion();
	}

	/**
	 * 设置导航栏右边的多个按钮.
	 *
	 */
	@JavascriptInterface
	public void setNavigationBarRightButtons(final String jsonStr) {
		v(jsonStr);

		// Parsing and view changes must run on the UI thread, hence the post; a malformed array is
		// only logged and leaves the existing buttons in place.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					List<NavigationBarRightButtonBean> list = new ArrayList<NavigationBarRightButtonBean>();
					JSONArray parentArray = new JSONArray(jsonStr);
					int size = parentArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = parentArray.getJSONObject(i);
						NavigationBarRightButtonBean bean = new NavigationBarRightButtonBean();
						bean.title = JsonUtil.getValue(jsonObject, "title");
						bean.image = JsonUtil.getValue(jsonObject, "image");
						bean.callback = JsonUtil.getValue(jsonObject, "callback");
						// Inserting at index 0 reverses the order: a JSON array [A, B, C] becomes
						// the list [C, B, A], so the last entry becomes the first child of the
						// layout.
						list.add(0, bean);
					}
					setNavigationBarRightButtons(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setNavigationBarRightButtons(final List<NavigationBarRightButtonBean> buttonList) {
		// Already on the UI thread when called from the posted runnable, so Activity.runOnUiThread
		// runs this body at once rather than queueing it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The header container is looked up from the window's decor view; on a screen
				// without that id nothing is drawn and the call is silently ignored.
				LinearLayout linearLayout = (LinearLayout) mActivity.getWindow().getDecorView().findViewById(R.id.header_right_layout);
				if (linearLayout != null) {

					// Clears previous buttons first, so each call replaces the whole set, and an
					// empty array removes every button.
					linearLayout.removeAllViews();
					for (int i = 0, length = buttonList.size(); i < length; i++) {
						final NavigationBarRightButtonBean buttonBean = buttonList.get(i);
						View view;
						// A non-empty "image" wins over "title": it is Base64-decoded into a
						// bitmap and shown as a 30dp square icon. Otherwise a white 14sp text
						// label 30dp tall and as wide as its text is shown. Both get a 10dp right
						// margin.
						if (!TextUtils.isEmpty(buttonBean.image)) {
							byte[] bytes = Base64.decode(buttonBean.image, Base64.DEFAULT);
							Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							ImageView imageView = new ImageView(mActivity);
							imageView.setImageBitmap(bitmap);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setPadding(10, 10, 10, 10);
							view = imageView;
							int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, linearLayout.getResources().getDisplayMetrics());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp, dp);
							int dp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, linearLayout.getResources().getDisplayMetrics());
							layoutParams.setMargins(0, 0, dp2, 0);
							linearLayout.addView(view, layoutParams);
						} else {
							TextView textView = new TextView(mActivity);
							textView.setGravity(Gravity.CENTER);
							textView.setText(buttonBean.title);
							textView.setTextColor(Color.WHITE);
							textView.setTextSize(14);
							view = textView;
							int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, linearLayout.getResources().getDisplayMetrics());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp);
							int dp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, linearLayout.getResources().getDisplayMetrics());
							layoutParams.setMargins(0, 0, dp2, 0);
							linearLayout.addView(view, layoutParams);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A click runs the button's callback with no arguments, e.g.
								// callback "onShare" loads javascript:onShare().
								mWebView.loadUrl(String.format("javascript:%s()", buttonBean.callback));
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 获具体登录用户的信息，包含uid、姓名、手机号、性别、邮箱、出生日期、身份证等.
	 * 
	 */
	@JavascriptInterface
	public void getLoginUserInfo(final String callback) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				BrokerApplication app = ((BrokerApplication)mActivity.getApplication());
				String jsonStrTemp = null;
				// User details are sent only while the app-wide login flag is set; otherwise
				// jsonStrTemp stays null and that null is what gets passed to the callback
				// formatting.
				if (BrokerApplication.IS_LOGIN) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("uid", CacheUtils.getString("current_uid"));

					String jsonStr = LruCacheHelper.getInstance().get("login_info");
					// Reads the cached login response JSON and takes its data section; uid comes
					// separately from CacheUtils rather than from this bean.
					LoginBean.UserInfo userInfo = new Gson().fromJson(jsonStr, LoginBean.class).data;
					map.put("name", userInfo.CName);
					map.put("idcard", userInfo.IDCard);
					map.put("phone", userInfo.Mobile);
					map.put("email", userInfo.Email);
					map.put("birthday", userInfo.BirthDate);
					map.put("sex", userInfo.Sexy);
					map.put("headImage", userInfo.HeadImg);

					// Builds a second JSON of userName, uid and skey, which
					// EncryptionHelper.encodeString turns into the "info" field alongside the
					// plain fields.
					Map<String, String> tempMap = new HashMap<>();
					tempMap.put("userName", userInfo.CName);
					tempMap.put("uid", CacheUtils.getString("current_uid"));
					tempMap.put("skey", CacheUtils.getString("current_skey"));
					map.put("info", EncryptionHelper.encodeString(new JSONObject(tempMap).toString().getBytes()));

					JSONObject jsonObject = new JSONObject(map);
					jsonStrTemp = jsonObject.toString();
				}
				// The JSON is run through Utils.moveSingleQuotes before being wrapped in single
				// quotes as the callback's one string argument.
				String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(jsonStrTemp));
				mWebView.loadUrl(js);
			}
		});
	}
	
	/**
	 * 跳入到指定页
	 *
	 */
	@JavascriptInterface
	public void getDetail(final String url) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// The argument is a JSON object with "title", "url" and optional
				// "hideNavigationBar", not a bare URL; an empty string is ignored and invalid JSON
				// is only logged.
				if (!TextUtils.isEmpty(url)) {
					try {
						JSONObject jsonObject = new JSONObject(url);
						String title = JsonUtil.getValue(jsonObject, "title");
						String url2 = JsonUtil.getValue(jsonObject, "url");
						boolean hideNavigationBar = JsonUtil.getBoolean(jsonObject, "hideNavigationBar");
						Intent intent = new Intent(mActivity, WebActivity.class);
						intent.putExtra("url", url2);
						intent.putExtra("title", title);
						intent.putExtra("hideActionBar", hideNavigationBar);
						// Pages opened from JS always start WebActivity with checkHijack set to
						// true, both here and in openHTMLPage.
						intent.putExtra("checkHijack", true);
						mActivity.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 关闭当前页面.
	 *
	 */
	@JavascriptInterface
	public void closePage() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}

	@JavascriptInterface
	public void closePage(String pageName) {
		// The pageName argument is not read; this overload behaves exactly like closePage().
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}

	/**
	 * 关闭指定N个的页面.
	 *
	 */
	@JavascriptInterface
	public void closePages(final String data) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// The count must be at least 1 and strictly less than the stack size, so at least
				// one Activity always stays open: with 4 on the stack, "3" closes three and "4"
				// does nothing.
				int number = Utils.String2Int(data);
				if(number <= 0 || number >= ActivityStack.getStack().size()){//关闭个数不合法时不处理
					return;
				}
				// Pops and finishes one Activity per iteration from the stack returned by
				// ActivityStack.getStack().
				while (number-- > 0) {
					Activity activity = ActivityStack.getStack().pop();
					activity.finish();
				}
			}
		});
	}

	/**
	 * 显示Progress动画。可传一个配置字符串.
	 *
	 */
	@JavascriptInterface
	public void showAnimation(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Defaults to empty so that invalid JSON or a missing "content" key still shows
				// the dialog, with whatever message it currently holds.
				String content = "";
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					content = jsonObject.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(content)) {
					mRequestDialog.show();
				} else {
					mRequestDialog.setMsg(content);
					mRequestDialog.show();
				}
			}
		});
	}

	/**
	 * 隐藏动画.
	 *
	 */
	@JavascriptInterface
	public void hideAnimation(String animationId) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mRequestDialog.dismiss();
			}
		});
	}

	/**
	 * 隐藏动画.
	 *
	 */
	@JavascriptInterface
	public void hideAnimation() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mRequestDialog.dismiss();
			}
		});
	}

	/**
	 * 显示一个消息.
	 *
	 */
	@JavascriptInterface
	public void showMessage(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				String content = "";
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// getString throws when "content" is absent, so in that case no toast is shown
					// and the error is only logged; an empty content is filtered out by t().
					content = jsonObject.getString("content");
					t(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示一个对话框.
	 *
	 */
	@JavascriptInterface
	public void showDialog(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// All six keys are required because getString throws on a missing key; if any
					// is absent the dialog is never shown.
					JSONObject jsonObject = new JSONObject(jsonStr);
					String title = jsonObject.getString("title");
					String content = jsonObject.getString("content");
					String okTitle = jsonObject.getString("okTitle");
					final String okCallback = jsonObject.getString("okCallback");
					final String cancelTitle = jsonObject.getString("cancelTitle");
					final String cancelCallback = jsonObject.getString("cancelCallback");
					// The dialog's views exist only once it has been shown.
					mDialog.show();
					mDialog.setTitle(title).setMessage(content).setOkTitle(okTitle).setCancelTitle(cancelTitle).setOnBrokerDialogCallback(new BrokerDialog.OnBrokerDialogCallback() {
						@Override
						public void ok() {
							// Each button runs its callback name with no arguments; the shared
							// dialog gets a new callback object on every showDialog call.
							String js = String.format("javascript:%s()", okCallback);
							mWebView.loadUrl(js);
						}

						@Override
						public void cancel() {
							String js = String.format("javascript:%s()", cancelCallback);
							mWebView.loadUrl(js);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置当前页面的Title.
	 *
	 */
	@JavascriptInterface
	public void setTitle(final String title) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mActivity.setTitle(title);
			}
		});
	}

	/**
	 * 获取手机标识
	 *
	 */
	@JavascriptInterface
	public void getDeviceId(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Only "callback" is read from the argument; the reply is {"ID": device id,
					// "type": 1}.
					JSONObject jsonObject = new JSONObject(jsonStr);
					String callback = JsonUtil.getValue(jsonObject, "callback");
					JSONObject jsObject = new JSONObject();
					jsObject.put("ID", AndroidUtils.getDeviceId(mActivity));
					jsObject.put("type", 1);
					String js = String.format("javascript:%s('%s')", callback, Utils.moveSingleQuotes(jsObject.toString()));

					mWebView.loadUrl(js);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送Http请求.
	 *
	 */
	@JavascriptInterface
	public void sendRequest(final String jsonParams) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonParams);
					String url = JsonUtil.getValue(jsonObject, "url");
					String methodString = JsonUtil.getValue(jsonObject, "method");
					final String header = JsonUtil.getValue(jsonObject, "header");
					final String body = JsonUtil.getValue(jsonObject, "body");
					final String callBack = JsonUtil.getValue(jsonObject, "callback");

					int method;
					// Only "post", compared case-insensitively, selects POST; any other value,
					// including "PUT", sends a GET.
					if (methodString.equalsIgnoreCase("post")) {
						method = Request.Method.POST;
					} else {
						method = Request.Method.GET;
					}

					// Volley calls this on failure; the JS callback then receives only {"code":
					// -1}, with no header or body.
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mWebView.post(new Runnable() {
								@Override
								public void run() {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("code", -1);
									JSONObject jsonObject = new JSONObject(map);
									String js = String.format("javascript:%s('%s')", callBack, Utils.moveSingleQuotes(jsonObject.toString()));

									mWebView.loadUrl(js);
								}
							});
						}
					};
					Request<String> request = new Request<String>(method, url, errorListener) {

						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							// "header" is itself a JSON object string whose keys and values become
							// request headers; if it cannot be parsed, the headers copied so far
							// are sent and the error is logged.
							if (!TextUtils.isEmpty(header)) {
								try {
									JSONObject jsonObject = new JSONObject(header);
									Iterator<String> iterator = jsonObject.keys();
									while (iterator.hasNext()) {
										String key = iterator.next();
										map.put(key, jsonObject.getString(key));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return map;
						}

						@Override
						public String getBodyContentType() {
							return "application/json; charset=utf-8";
						}

						@Override
						public byte[] getBody() throws AuthFailureError {
							// The body string is encoded with the platform default charset and
							// sent even for GET, labelled as UTF-8 JSON by getBodyContentType.
							return body.getBytes();
						}

						// Left empty because the JS callback is already posted from
						// parseNetworkResponse; the parsed string returned there is not delivered
						// anywhere else.
						@Override
						protected void deliverResponse(String response) {
						}

						@Override
						protected Response<String> parseNetworkResponse(NetworkResponse response) {
							// Runs on a Volley network thread, so the reply object is built here
							// and handed to the UI thread via mWebView.post. It holds "header"
							// (response headers), "code" (HTTP status) and "body".
							final Map<String, Object> resCallback = new HashMap<String, Object>();
							Map<String, String> headerMap = response.headers;
							resCallback.put("header", new JSONObject(headerMap));
							resCallback.put("code", response.statusCode);

							byte[] bodyBytes;
							if (response.data == null) {
								bodyBytes = new byte[0];
							} else {
								bodyBytes = response.data;
							}
							// 响应体以Base64形式回传给JS
							String body = Base64Util.encode(bodyBytes);
							// A null body is sent as an empty Base64 string rather than being left
							// out, so "body" is always present on the success path.
							resCallback.put("body", body);
							mWebView.post(new Runnable() {
								@Override
								public void run() {
									String js = String.format("javascript:%s('%s')", callBack, Utils.moveSingleQuotes(new JSONObject(resCallback).toString()));
									mWebView.loadUrl(js);
								}
							});

							String parsed;
							try {
								parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
							} catch (UnsupportedEncodingException e) {
								parsed = new String(response.data);
							}
							return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
						}
					};
					// 30-second timeout, zero retries and a backoff multiplier of 1, so each call
					// makes a single attempt and the callback fires at most once.
					DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1f);
					request.setRetryPolicy(retryPolicy);
					// The request goes on the app's shared Volley queue from BrokerBaseRequest.
					BrokerBaseRequest.getRequestQueue().add(request);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 打开HTML页面.
	 *
	 */
	@JavascriptInterface
	public void openHTMLPage(final String params) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(params);
					String title = JsonUtil.getValue(jsonObject, "title");
					String html = JsonUtil.getValue(jsonObject, "html");
					Intent intent = new Intent(mActivity, WebActivity.class);
					// Passes raw HTML content instead of a URL, and the action bar is always shown
					// for these pages.
					intent.putExtra("html", html);
					intent.putExtra("title", title);
					intent.putExtra("hideActionBar", false);
					intent.putExtra("checkHijack", true);
					mActivity.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 分享.
	 *
	 */
	@JavascriptInterface
	public void share(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * 校验应用是否已安装
	 *
	 */
	@JavascriptInterface
	public void checkAvailable(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					parseJson2Check(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Both "platform" and "callback" are required; the result is passed as a bare number, e.g.
	 * javascript:cb(1) when installed and javascript:cb(0) when not.
	 */
	private void parseJson2Check(final String jsonStr) throws JSONException {
		JSONObject jsonObjectParent = new JSONObject(jsonStr);

		String platform = jsonObjectParent.getString("platform");
		String callback = jsonObjectParent.getString("callback");
		
		boolean isAvailable = Utils.checkAppAvailable(mActivity, getPackageNameFromPlatform(platform));
		int status = isAvailable ? 1 : 0;
		mWebView.loadUrl(String.format("javascript:%s(%s)", callback, status));
	}
	
	/**
	 * Maps a platform key to the package that Utils.checkAppAvailable should look for. Two
	 * different keys share one package, and any unrecognised key yields null.
	 */
	private String getPackageNameFromPlatform(String platform) {
		String packageName = null;
		// 指定平台
		if ("weibo".equals(platform)) {
			packageName = "com.sina.weibo";
		} else if ("qq".equals(platform)) {
			packageName = "com.tencent.mobileqq";
		} else if ("qzone".equals(platform)) {
			packageName = "com.qzone";
		} else if ("wechat".equals(platform)) {
			packageName = "com.tencent.mm";
		} else if ("wechatTimeline".equals(platform)) {
			packageName = "com.tencent.mm";
		} else if ("all".equals(platform)) {
			packageName = APP_DO_NOT_NEED_CHECK;
		}
		return packageName;
	}
	
	@JavascriptInterface
	public void showDatePicker(final String jsonStr) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String startDate = JsonUtil.getValue(jsonObject, "startDate");
					String endDate = JsonUtil.getValue(jsonObject, "endDate");
					String defaultDate = JsonUtil.getValue(jsonObject, "defaultDate");
					final String callback = JsonUtil.getValue(jsonObject, "callback");
					
					// Reusing one window keeps a single picker per page; each call reconfigures
					// the dates before prepare() so the wheels reflect the new range.
					if (mDatePickerWindow == null) {
						mDatePickerWindow = new DatePickerWindow(mActivity);
					}
					mDatePickerWindow.setStartDate(startDate).setEndDate(endDate).setCurrentDate(defaultDate);
					mDatePickerWindow.prepare();
					// The listener is replaced on every call, so only the most recent request's
					// callback receives the answer.
					mDatePickerWindow.setOnDateSelectedListener(new DatePickerWindow.OnDateSelectedListener() {
						@Override
						public void onSelected(String year, String month, String day) {
							int y = Utils.parseInteger(year);
							int m = Utils.parseInteger(month);
							int d = Utils.parseInteger(day);
							Map<String, Object> map = new HashMap<>();
							map.put("status", 1);
							// Zero-pads into an eight-digit yyyyMMdd string: month 3 and day 5
							// become "03" and "05" after a four-digit year. The reply is
							// {"status": 1, "selected": ...}.
							map.put("selected", String.format("%04d%02d%02d", y, m, d));
							JSONObject jsonObject = new JSONObject(map);
							String result = Utils.moveSingleQuotes(jsonObject.toString());
							String url = String.format("javascript:%s('%s')", callback, result);
							mWebView.loadUrl(url);
						}

						@Override
						public void cancel() {
							// Dismissing without a choice replies {"status": 0} with no "selected"
							// key.
							Map<String, Object> map = new HashMap<>();
							map.put("status", 0);
							JSONObject jsonObject = new JSONObject(map);
							String result = Utils.moveSingleQuotes(jsonObject.toString());
							String url = String.format("javascript:%s('%s')", callback, result);
							mWebView.loadUrl(url);
						}
					});
					mDatePickerWindow.show(mActivity.getWindow().getDecorView());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void registerEventCallback(final String jsonStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The receiver is registered before the event is stored, so an event triggered
				// right after this call can already reach this page.
				registerBrodcast();
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String event = JsonUtil.getValue(jsonObject, "event");
					String callback = JsonUtil.getValue(jsonObject, "callback");
					// Registering the same event name again for this Activity replaces its
					// previous callback rather than adding a second one.
					putEvent(event, callback);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void notifyPolicyChanged(final String jsonStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both "cuid" and "pid" are required; a missing key or any other exception is
				// swallowed without logging, and nothing is updated.
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String cuid = jsonObject.getString("cuid");
					String pid = jsonObject.getString("pid");
					CustomerManager.getInstance().updateCustomerPolicy(cuid, pid);
				} catch (Exception e) {

				}
			}
		});
	}

	@JavascriptInterface
	public void notifyRenewChanged(final String jsonStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only "cuid" is required; any exception is swallowed silently, as in
				// notifyPolicyChanged.
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String cuid = jsonObject.getString("cuid");
					CustomerManager.getInstance().updateCustomerRenew(cuid);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Debug dump of every Activity's event table, not only this one's; the argument is appended to
	 * the first log tag to mark the caller.
	 */
	private void printEvent(String unRegister) {
		if (mEvents != null) {
			for (Map.Entry<Activity, Map<String, String>> entry : mEvents.entrySet()) {
				Activity activity = entry.getKey();
				Map<String, String> eventMap = entry.getValue();
				Log.d("EVENT_OBSERVER_" + unRegister, "-------------" + activity + "------------");
				if (eventMap != null) {
					for (Map.Entry<String, String> eventEntry : eventMap.entrySet()) {
						String event = eventEntry.getKey();
						String callback = eventEntry.getValue();
						Log.d("EVENT_OBSERVER", "event = " + event + ",callback = " + callback + "\n\n\n");
					}
				}
			}
		}
	}

	private void putEvent(String event, String callback) {
		// The shared map is created on first use by any instance.
		if (mEvents == null) {
			mEvents = new HashMap<>(1);
		}
		Map<String, String> eventMap = mEvents.get(mActivity);
		if (eventMap == null) {
			eventMap = new HashMap<>();
		}
		eventMap.put(event, callback);
		// Putting the table back covers the case where it was just created; for an existing table
		// the put is redundant but harmless.
		mEvents.put(mActivity, eventMap);
	}

	private String getEvent(String event) {
		// Looks up only this instance's Activity, so events registered by other pages never
		// resolve here; a null or empty event name returns null.
		if (mEvents != null && !TextUtils.isEmpty(event)) {
			Map<String, String> eventMap = mEvents.get(mActivity);
			if (eventMap != null) {
				return eventMap.get(event);
			}
		}
		return null;
	}

	private boolean removeEvent(String event) {
		// Returns true when this Activity has no registered events left, including when the map or
		// its table is missing. Removing an unknown name returns whether the table was already
		// empty.
		boolean noEventForActivity = true;
		if (mEvents != null) {
			Map<String, String> eventMap = mEvents.get(mActivity);
			if (eventMap != null) noEventForActivity = eventMap.isEmpty();
			if (eventMap != null && eventMap.containsKey(event)) {
				eventMap.remove(event);
				noEventForActivity = eventMap.isEmpty();
				// An emptied table is removed so the static map stops referencing this Activity.
				if (noEventForActivity) {
					mEvents.remove(mActivity);
				} else {
					mEvents.put(mActivity, eventMap);
				}
			}
		}
		return noEventForActivity;
	}

	private void registerBrodcast() {
		// Skipped when a receiver already exists or the Activity is finishing, so repeated
		// registrations do not stack receivers.
		if (mRegisterEventReceiver == null && mActivity != null && !mActivity.isFinishing()) {
			mRegisterEventReceiver = new RegisterEventReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(RegisterEventReceiver.ACTION_TRIGGER_EVENT);
			mActivity.registerReceiver(mRegisterEventReceiver, intentFilter);
		}
	}

	@JavascriptInterface
	public void unregisterEventCallback(final String jsonStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String event = JsonUtil.getValue(jsonObject, "event");
					// When the last event for this Activity is removed, the receiver is
					// unregistered and cleared so later broadcasts are ignored by this page.
					boolean noCallback = removeEvent(event);
					if (noCallback) {
						unRegisterReceiver(mRegisterEventReceiver);
						mRegisterEventReceiver = null;
					}
					printEvent("unRegister");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Exceptions are caught so that unregistering a receiver that is not currently registered only
	 * logs instead of crashing.
	 */
	private void unRegisterReceiver(BroadcastReceiver receiver) {
		try {
			Log.d("EVENT_OBSERVER_unReg", "mActivity = " + mActivity);
			if (receiver != null && mActivity != null) mActivity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void triggerEvent(final String jsonStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String event = JsonUtil.getValue(jsonObject, "event");
					String params = JsonUtil.getValue(jsonObject, "param");
					// Params go through Utils.moveSingleQuotes here because each receiver embeds
					// them inside single quotes in its javascript: URL.
					params = Utils.moveSingleQuotes(params);

					if (mActivity != null && !mActivity.isFinishing()) {
						Intent intent = new Intent(RegisterEventReceiver.ACTION_TRIGGER_EVENT);
						intent.putExtra(RegisterEventReceiver.DATA_EVENT, event);
						intent.putExtra(RegisterEventReceiver.DATA_PARAMS, params);
						// The token lets onReceive accept only broadcasts sent by this class in
						// the same process.
						intent.putExtra(RegisterEventReceiver.DATA_TOKEN, EVENT_TOKEN);
						mActivity.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 当HTML发送消息到Activity时回调.
	 * 
	 */
	public void v(String json) {
	}

	/**
	 * 显示消息内容.
	 */
	public void t(String msg) {
		// Empty or null messages are skipped, so no blank toast appears.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inner class, so each receiver uses its outer instance's Activity and WebView when resolving
	 * and running the callback.
	 */
	private class RegisterEventReceiver extends BroadcastReceiver {

		public static final String ACTION_TRIGGER_EVENT = "cn.zalsazo.maibaoxian.Action.TRIGGER_EVENT";
		public static final String DATA_EVENT = "data_event";
		public static final String DATA_PARAMS = "data_params";
		public static final String DATA_CALLBACK = "callback";
		public static final String DATA_TOKEN = "data_token";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Three checks: a non-null intent, the trigger action, and a matching process token;
			// anything else is ignored.
			if (intent != null && intent.getAction().equals(ACTION_TRIGGER_EVENT) && EVENT_TOKEN.equals(intent.getStringExtra(DATA_TOKEN))) {
				String receivedEvent = intent.getStringExtra(DATA_EVENT);
				String params = intent.getStringExtra(DATA_PARAMS);
				// Resolves the callback from this receiver's own Activity table, so every page
				// that registered the same event name gets its own callback run.
				String callback = getEvent(receivedEvent);
				Log.d("EVENT_OBSERVER_RECEIVER",
						"activity = " + mActivity + "\n" +
								"event = " + receivedEvent + ",callback = " + callback + "\n" + params);
				if (!TextUtils.isEmpty(callback)) {
					// Empty params call the callback with no arguments, e.g.
					// javascript:onRefresh(); otherwise params is passed as one quoted string
					// argument.
					String url = TextUtils.isEmpty(params) ? String.format("javascript:%s()", callback) : String.format("javascript:%s('%s')", callback, params);
					mWebView.loadUrl(url);
				}
			}
		}
	}

	@JavascriptInterface
	public void openAppPageWithPageNo(final String op) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// The page number is parsed with Utils.String2Int and passed, with the "webView"
				// source tag, to the BrokerPageDealUtil constructor, which carries out the
				// navigation.
				if(mActivity instanceof Activity)
				{
					new BrokerPageDealUtil(mActivity,Utils.String2Int(op),"webView");
				}

			}
		});

	}

	/**
	 * Must be called when the host Activity is destroyed: it drops this Activity from the shared
	 * static map and unregisters the receiver so no further broadcasts reach a dead WebView.
	 */
	public void onDestroy() {
		if (mActivity != null && mEvents != null) {
			mEvents.remove(mActivity);
		}
		if (mRegisterEventReceiver != null) {
			unRegisterReceiver(mRegisterEventReceiver);
			mRegisterEventReceiver = null;
		}
	}

	//获取定位授权状态
	@JavascriptInterface
	public void getLocationAuthorizationStatus(String callback) {
		final String callbackTemp = callback;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				String gpsCity = null;
				String currentCallback = "";
				// Status is sent as the string "1" or "0" here, while getLocationInfo sends it as
				// a number.
				String status = "0";//GPS定位状态，1代表已有定位城市，0代表没有
				try {
					JSONObject json = new JSONObject(callbackTemp);
					String retStr = json.getString("callback");
					// The argument is JSON with a "callback" key; if parsing fails or the value is
					// empty, the callback name stays empty.
					if (retStr != null && !"".equals(retStr)) {
						currentCallback = retStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the cached city is checked: any non-empty cached city counts as authorised.
				gpsCity = CacheUtils.getString("current_gps_city");
				if(!TextUtils.isEmpty(gpsCity)){
					status = "1";
				}

				Map<String, String> statusMap = new HashMap<>(1);
				statusMap.put("status", status);
				JSONObject statusJson = new JSONObject(statusMap);
				// Replies {"status": "1"} or {"status": "0"} through the same quoted-string
				// convention as the other callbacks.
				String js = String.format("javascript:%s('%s')",currentCallback, Utils.moveSingleQuotes(statusJson.toString()));
				Log.i("JsInterface", "js1======"+ js.toString() + ",jsonObject:" + statusJson.toString());
				mWebView.loadUrl(js);

			}

		});
	}

	//获取定位城市信息
	@JavascriptInterface
	public void getLocationInfo(String callback) {
		final String callbackTemp = callback;
		mWebView.post(new Runnable() {
			@Override
			public void run() {

				// Location comes only from values cached by CacheUtils; nothing here queries the
				// location service.
				String gpsCity = CacheUtils.getString("current_gps_city");

				String currentCallback = "";
				try {
					JSONObject json = new JSONObject(callbackTemp);
					String retStr = json.getString("callback");
					if (retStr != null && !"".equals(retStr)) {
						currentCallback = retStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// Without a cached city the reply has status 0, an empty city and null
				// coordinates. With one, status is 1 and the cached longitude and latitude strings
				// are included.
				if(TextUtils.isEmpty(gpsCity))
				{
					map.put("status", 0);
					map.put("city", "");
					map.put("longitude", null);
					map.put("latitude", null);

				}
				else {
					map.put("status", 1);
					map.put("city", gpsCity);
					map.put("longitude", CacheUtils.getString("current_longitude"));
					map.put("latitude", CacheUtils.getString("current_latitude"));
				}
				JSONObject jsonObject = new JSONObject(map);
				// Same callback convention as getLocationAuthorizationStatus: the JSON is filtered
				// by Utils.moveSingleQuotes and passed as one single-quoted argument.
				String js = String.format("javascript:%s('%s')",currentCallback, Utils.moveSingleQuotes(jsonObject.toString()));
				Log.i("JsInterface", "js2======"+ js.toString() + ",jsonObject:" + jsonObject.toString());

				mWebView.loadUrl(js);

			}
		});
	}
}
