/*
 * Runs a phone-number login with an SMS code. The "get code" button asks the server for an SMS,
 * and a successful send starts a one-second countdown Runnable on mHandler that blocks further
 * requests until it resets. If the server answers 10105, the SMS request is refused pending an
 * image code: PicVerifyCodeDialog is shown and its callbacks, onRefreshPicVerifyCode and onVerify,
 * reload or check that image. Login posts phone, SMS code and an optional referrer phone. On
 * success it stores the returned user fields in CacheUtils, then replaces itself with
 * MainActivity.
 */
package cn.zalsazo.maibaoxian.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.CheckVersion;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.ClearableEditText;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements PicVerifyCodeDialog.OnPicVerifyCodeListener {
	public static final String PIC_VERIFY_CODE_VERIFY = "http://app.example/user/verifyCode/";
	public static final String SMS_LOGIN = "user/loginByMsg";
	public static final String PIC_VERIFY_CODE = "http://app.example/util/image/";
	public static final String SMS_VERIFY_CODE = "util/sms/";
	/**
	 * Seconds in the resend countdown; mTimingNumber equal to this value also means no countdown
	 * is running.
	 */
	public static final int VERIFY_CODE_INTERVAL = 60;//单位:s

	private ClearableEditText etPhone, etCheckCode, etReferencePhone;
	private TextView tvGetCode, tvLogin, tvLoginQuestion;
	/**
	 * Starts at the interval so the first tap on the get-code button is allowed to send.
	 */
	private int mTimingNumber = VERIFY_CODE_INTERVAL;
	private Handler mHandler;
	private Runnable mUpdateVerifyCodeTiming;
	private PicVerifyCodeDialog mPicVerifyDialog;// 图片验证码对话框
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

	@Override
	public void onInitViews() {
		setStatusBarTintColor(Color.parseColor("#3d78c7"));

		etPhone = (ClearableEditText) findViewById(R.id.et_phone);
		etCheckCode = (ClearableEditText) findViewById(R.id.et_checkcode);
		etReferencePhone = (ClearableEditText) findViewById(R.id.et_reference_phone);
		tvGetCode = (TextView) findViewById(R.id.tv_getcode);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvLoginQuestion = (TextView) findViewById(R.id.tv_login_question);
	}

	@Override
	public void onInitListeners() {
		tvGetCode.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvLoginQuestion.setOnClickListener(this);

		// The keyboard's Done action calls login() directly, so only the non-empty check inside
		// login applies, not the phone-format check in onClick.
		etCheckCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						login();
						handled = true;
						break;
				}
				return handled;
			}
		});
	}

	@Override
	public void onInitData() {
		mPicVerifyDialog = new PicVerifyCodeDialog(this);
		mPicVerifyDialog.setOnPicVerifyCodeListener(this);

		// Pre-fills the last logged-in mobile and moves focus to the code field when there is one,
		// so the user only types the SMS code.
		String phone = CacheUtils.getString("current_mobile");
		etPhone.setText(phone);
		if (!TextUtils.isEmpty(phone)){
			etCheckCode.requestFocus();
		}
		mHandler = new Handler();
		// Each run first steps the counter, then renders it. The first post drops 60 to 59 and
		// shows "59s后重新获取", then reposts itself every second. At 0 it resets to 60 and stops
		// reposting, so the label falls back to "获取验证码".
		mUpdateVerifyCodeTiming = new Runnable(){
			@Override
			public void run() {
				if (mTimingNumber > 0) {
					mTimingNumber--;
					mHandler.postDelayed(this, 1 * 1000);
				} else {
					mTimingNumber = VERIFY_CODE_INTERVAL;
					mHandler.removeCallbacks(this);
				}
				if (VERIFY_CODE_INTERVAL == mTimingNumber) {
					tvGetCode.setText("获取验证码");
				} else {
					tvGetCode.setText(String.format("%ss后重新获取", mTimingNumber));
				}
			}
		};
		CustomerManager.getInstance().reset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_getcode://获取验证码
				String phone = etPhone.getText().toString();
				if (Utils.isMobileNO(phone)) {
					requestVerifyCode();
				} else {
					t("手机号码为空或者格式有误，请重新检查");
				}
				break;
			case R.id.tv_login:
				phone = etPhone.getText().toString();
				String smsVerifyCode = etCheckCode.getText().toString();
				// The empty-code check comes before the phone-format check, so an empty code is
				// reported even when the phone is also wrong.
				if (TextUtils.isEmpty(smsVerifyCode)) {
					t("请输入验证码");
					break;
				} else if (!Utils.isMobileNO(phone)) {
					t("手机号格式不正确");
					break;
				} else {
					login();
				}
				break;
		}
	}

	@Override
	protected void enterIntoForeground() {
	}

	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick so the Runnable does not touch tvGetCode after the
		// activity is destroyed. mHandler is null if onInitData never ran.
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateVerifyCodeTiming);
		}
		super.onDestroy();
	}

	/**
	 * 跳转到MainActivity之前把登陆的用户数据保存
	 */
	private void login() {
		String phone = etPhone.getText().toString();
		String verifyCode = etCheckCode.getText().toString();
		String recommendPhone = etReferencePhone.getText().toString();

		// Sends nothing when the phone or code is empty, with no message to the user.
		if(isNotEmpty(phone, verifyCode)){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Mobile", phone);
			params.put("device", "1");
			params.put("verifyCode", verifyCode);
			// The referrer is sent only when it is a valid mobile number; anything else is
			// silently dropped rather than rejected.
			if (!TextUtils.isEmpty(recommendPhone) && Utils.isMobileNO(recommendPhone)) {
				params.put("recommend", recommendPhone);
			}

			new BrokerJsonRequest(this).setUrl(SMS_LOGIN).setParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
				public void onSucceed(String result) {
					t("登录成功");
					BrokerApplication.IS_LOGIN = true;
					CacheUtils.putBoolean("last_login_status", true);

					// The user fields cached below all come from loginBean.data, including
					// current_mobile, which onInitData reads back to pre-fill the next login.
					LoginBean loginBean = new Gson().fromJson(result, LoginBean.class);
					LoginBean.UserInfo userInfo = loginBean.data;

					PushManager.getManager().registerAlias(userInfo.Uid);
					CacheUtils.putString("current_uid", userInfo.Uid);
					CacheUtils.putString("current_aid", userInfo.Aid);
					CacheUtils.putString("current_skey", userInfo.sKey);
					CacheUtils.putString("current_idcard", userInfo.IDCard);
					CacheUtils.putString("current_company", userInfo.company);
					CacheUtils.putString("current_mobile", userInfo.Mobile);
					CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);
					LruCacheHelper.getInstance().save("login_info", result);

					CheckVersion.getInstance().checkVersion();

					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("firstLogin", loginBean.data.IsFirstLogin);
					startActivity(intent);
					finish();
				}

				// Any failure clears last_login_status, but only code 10100 shows a message.
				public void onFailed(int errorCode) {
					CacheUtils.putBoolean("last_login_status", false);
					switch (errorCode) {
						case 10100:
							t("短信验证码错误");
							break;
					}
				}
			}).request();
		}
	}

	// 请求验证码
	private void requestVerifyCode() {
		// Only sends when no countdown is running, so taps during the 60 seconds after a
		// successful send are ignored.
		if (VERIFY_CODE_INTERVAL == mTimingNumber) {
			requestSmsVerifyCode();
		}
	}

	/*********************** 短信登录验证码  **********************************/

	// 请求短信验证码
	private void requestSmsVerifyCode() {
		String phone = etPhone.getText().toString();
		if (isNotEmpty(phone)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone);
			params.put("action", "loginMsg");
			new BrokerJsonRequest(LoginActivity.this)
					.setUrl(SMS_VERIFY_CODE).setParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
				public void onSucceed(String result) {
					t("验证码已发送至该手机，请注意查收");

					// The countdown starts only after the server confirms the send, so a failed
					// request leaves the button usable right away.
					mHandler.post(mUpdateVerifyCodeTiming);// 启动验证码计时循环
					etCheckCode.setFocusable(true);
					etCheckCode.setFocusableInTouchMode(true);
					etCheckCode.requestFocus();
				}

				public void onFailed(int errorCode) {
					String errorMsg = null;
					switch (errorCode) {
						case 1:
							errorMsg = "成功";
							break;
						case 10001:
							errorMsg = "手机号为空";
							break;
						case 10005:
							errorMsg = "频繁发送";
							break;
						case 10006:
							errorMsg = "发送失败";
							break;
						case 10013:
							errorMsg = "用户不存在";
							break;
						// No text is set for this code; the image-code dialog opens instead, and
						// the user must pass it and then tap get-code again.
						case 10105:
							requestPicVerifyCode();// 请求图片验证码
							break;
						case 10205:
							errorMsg = "该操作短信发送次数超限（今天）";
							break;
					}
					t(errorMsg);
				}
			}).request();
		}
	}

	/*********************** 图片验证码 **********************************/

	private void requestPicVerifyCode() {
		// show() must run before getVerifyCodeImageView(), because the dialog builds its views on
		// first show and the getter returns null until then.
		mPicVerifyDialog.show();

		// The helper is cleared before each load because every refresh uses the same URL built
		// from the phone number. For example, phone 13800000000 gives PIC_VERIFY_CODE +
		// "?username=13800000000".
		ImageLoaderHelper.getInstance().clear();
		String url = String.format("%s?username=%s", PIC_VERIFY_CODE, etPhone.getText().toString());
		ImageLoaderHelper.getInstance().displayImage(url, mPicVerifyDialog.getVerifyCodeImageView(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						t(failReason.toString());
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						mPicVerifyDialog.getVerifyCodeImageView().setImageBitmap(bitmap);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
	}

	@Override
	public void onRefreshPicVerifyCode() {
		requestPicVerifyCode();
	}

	@Override
	public void onVerify(String verifyCode) {
		String phone = etPhone.getText().toString();
		if (!isNotEmpty(phone, verifyCode)){
			t("图片验证码不能为空");
		}
		else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone);
			params.put("action", "loginMsg");
			params.put("verifyCode", verifyCode);
			new BrokerJsonRequest(LoginActivity.this).setUrl(PIC_VERIFY_CODE_VERIFY).setParams(params).setListener(
					new BrokerBaseRequest.OnRequestListener() {
						public void onSucceed(String result) {
							mPicVerifyDialog.dismiss();
						}

						public void onFailed(int errorCode) {
							String errorMsg = "";
							switch (errorCode) {
								case 10101:
									errorMsg = "验证码错误";
									break;
								case 10102:
									errorMsg = "操作码错误";
									break;
							}
							t(errorMsg);
							// A wrong answer always loads a fresh image, so the user retries
							// against a new code. Codes other than 10101 and 10102 show an empty
							// message.
							requestPicVerifyCode();
						}
					}).request();
		}
	}

	/**
	 * 是否为空
	 * @param params 传入多个参数
	 * @return 都不为空则返回true
	 */
	public boolean isNotEmpty(String... params){
		boolean result = true;
		for (String s : params){
			if (TextUtils.isEmpty(s)){
				result = false;
				break;
			}
			else result = true;
		}
		return result;
	}

}
