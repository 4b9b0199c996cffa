/*
 * Shows the signed-in user's business-card profile and lets each field be edited, using the login
 * record cached under "login_info" as the shared source of truth. loadData reads that record into
 * loginBean and userInfo and fills the views; it runs from onInitData and again on every onResume.
 * Rows open editor screens for a result, and onActivityResult reloads the cache, applies the
 * returned value to userInfo and saves the whole loginBean back. Sex and head-image changes go
 * straight to "user/editInfo". When the "type" extra is present, the complete button submits name,
 * ID card, company and image info to "auth/uploadFile".
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CertificateInfoBean;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerImageUploadRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.http.FileWrpper;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Constans;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.SelectPicWindow;
import cn.zalsazo.maibaoxian.utils.ShareCardWindow;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CircleImageView;
import cn.zalsazo.maibaoxian.view.CommonDialogView;
import cn.zalsazo.maibaoxian.view.PickerSexyDialog;
import cn.zalsazo.maibaoxian.view.crop.CropActivtiy;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessCardActivity extends BaseActivity {


	/**
	 * Request codes that tell onActivityResult which child screen is returning, so it knows which
	 * field to update.
	 */
	private static final int REQUEST_MODIFY_NAME = 101;
	private static final int REQUEST_MODIFY_PHONE = 102;
	private static final int REQUEST_MODIFY_ADDERSS = 105;
	private static final int REQUEST_MODIFY_INTRODUCE = 106;
	private static final int REQUEST_MODIFY_IDCARD = 107;
	private static final int JOIN_TEAM = 3000;
	private static final int SELECT_COMPANY = 1000;
	private static final int REQUEST_MODIFY_MY_POSITION = 202;
	private static final int GETPICFROM_CAMERA = 111;
	private static final int GETPICFROM_GALLERY = 112;
	private static final int IMAGE_CROP = 113;
	public static final String FLAGS = "flags";
	private LinearLayout llHeadImg;
	private LinearLayout llName;
	private LinearLayout llPhone;
	private LinearLayout llSex;
	private LinearLayout llRealNameRegistration;
	private LinearLayout llIdCard;
	private LinearLayout llCompancyAddress;
	private LinearLayout llPersonalProfile;
	private LinearLayout llCompancy;
	private LinearLayout llPosition;
	private LinearLayout llHigher;
	private ImageButton imgBack;
	private LoginBean loginBean;
	/**
	 * ID number handed in by the caller; when non-empty the screen works in real-name mode and
	 * this value is sent by uploadInfo.
	 */
	private String idcard;
	/**
	 * JSON text from the caller; uploadInfo forwards its "data" member as the imgInfo parameter.
	 */
	private String imgInfo;
	/**
	 * Company name from the caller, shown only when the cached profile has no company.
	 */
	private String compancyName;
	private LoginBean.UserInfo userInfo;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvSex;
	private TextView tvTitle;
	private TextView tvRealNameRegistration;
	private TextView tvIdCard;
	private TextView tvCompancyAddress;
	private TextView tvIntroduce;
	private TextView tvCompancy;
	private TextView tvPosition;
	private TextView tvHigher;
	private CertificateInfoBean certificateInfoBean;
	private PickerSexyDialog mDialog;
	/**
	 * Unmasked phone number passed to the phone editor, while the view may show a masked form.
	 */
	private String mobileNum;
	/**
	 * Unmasked ID number passed to the ID editor; tvIdCard shows it masked through
	 * Utils.hideIdCard.
	 */
	private String idCardNum;
	private SelectPicWindow menuWindow;

	/**
	 * Path the camera is told to write to; it is kept here because the camera result carries no
	 * image, and onActivityResult hands this path to the cropper.
	 */
	private String cameraImagePath;
	/**
	 * Sex code sent by editUserInfo: "1" or "2", set by the sex picker just before the request.
	 */
	private String value;
	private TextView tvComplete;
	private CircleImageView headImg;
	private ShareCardWindow shareCardWindow;
	/**
	 * Relative endpoint for single-field edits (sex, head image).
	 */
	private static final String EDIT_INFO = "user/editInfo";
	/**
	 * Relative endpoint for the real-name submission made from the complete button.
	 */
	private static final String UPLOAD_INFO = "auth/uploadFile";
	private File file;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybusinesscard);
	}

	@Override
	public void onInitViews() {
		imgBack = (ImageButton) findViewById(R.id.header_back_ib);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvTitle = (TextView) findViewById(R.id.header_title_tv);
		tvRealNameRegistration = (TextView) findViewById(R.id.tv_real_name_registration);
		tvIdCard = (TextView) findViewById(R.id.tv_idcard);
		tvCompancyAddress = (TextView) findViewById(R.id.tv_compancy_address);
		tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
		tvCompancy = (TextView) findViewById(R.id.tv_compancy);
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvHigher = (TextView) findViewById(R.id.tv_myhigher);
		tvComplete = (TextView) findViewById(R.id.tv_complete);
		headImg = (CircleImageView) findViewById(R.id.user_head_img);

		llHeadImg = (LinearLayout) findViewById(R.id.ll_head_img);
		llName = (LinearLayout) findViewById(R.id.ll_name);
		llPhone = (LinearLayout) findViewById(R.id.ll_phone);
		llSex = (LinearLayout) findViewById(R.id.ll_sex);
		llRealNameRegistration = (LinearLayout) findViewById(R.id.ll_real_name_registraton);
		llIdCard = (LinearLayout) findViewById(R.id.ll_idcard);
		llCompancyAddress = (LinearLayout) findViewById(R.id.ll_compancy_address);
		llPersonalProfile = (LinearLayout) findViewById(R.id.ll_personal_profile);
		llCompancy = (LinearLayout) findViewById(R.id.ll_compancy);
		llPosition = (LinearLayout) findViewById(R.id.ll_position);
		llHigher = (LinearLayout) findViewById(R.id.ll_my_higher);
	}

	@Override
	public void onInitListeners() {

		llHeadImg.setOnClickListener(this);
		llName.setOnClickListener(this);
		llPhone.setOnClickListener(this);
		llSex.setOnClickListener(this);
		llRealNameRegistration.setOnClickListener(this);
		llIdCard.setOnClickListener(this);
		llCompancyAddress.setOnClickListener(this);
		llPersonalProfile.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		llCompancy.setOnClickListener(this);
		llHigher.setOnClickListener(this);
		llPosition.setOnClickListener(this);
	}

	@Override
	public void onInitData() {
		// Cached certificate data; it may be absent, so loadData null-checks certificateInfoBean
		// before using its name.
		String certificateInfo = LruCacheHelper.getInstance().get("cetificate_info");
		certificateInfoBean = mGson.fromJson(certificateInfo, CertificateInfoBean.class);
		idcard = getIntent().getStringExtra("idcard");
		imgInfo = getIntent().getStringExtra("imageInfo");
		compancyName = getIntent().getStringExtra("companyName");
		// A non-empty idcard extra switches the title to real-name mode and hides the real-name
		// row, since that flow is already under way.
		if(!TextUtils.isEmpty(idcard)){
			tvTitle.setText("实名认证");
			llRealNameRegistration.setVisibility(View.GONE);
		}else{
			tvTitle.setText("我的名片");
			llRealNameRegistration.setVisibility(View.VISIBLE);
		}
		// loadData runs before ShareCardWindow is built so that loginBean is already filled from
		// the cache when it is passed in.
		loadData();
		menuWindow = new SelectPicWindow(this);
		menuWindow.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
			@Override
			public void takePhoto() {
				// A fresh target path is made for each photo, so an earlier capture is not reused.
				cameraImagePath = FileUtils.getImagePath();
				Uri pathUri = Uri.fromFile(new File(cameraImagePath));
				Intent intent = Utils.openCamera(pathUri);
				startActivityForResult(intent, GETPICFROM_CAMERA);
			}

			@Override
			public void selectPhoto() {
				Intent intent = Utils.openGallery();
				startActivityForResult(intent, GETPICFROM_GALLERY);
			}
		});

        shareCardWindow = new ShareCardWindow(this, loginBean);

		mDialog = new PickerSexyDialog(this);
		mDialog.setOnSexyPickedListener(new PickerSexyDialog.OnSexyPickedListener() {
			@Override
			public void onSexyPicked(String string) {
				// The picker returns a display label; "男" maps to code "1" and any other label to
				// "2", and the change is sent at once with no confirm step.
				if (TextUtils.equals("男", string)) {
					value = "1";
				} else {
					value = "2";

				}
				editUserInfo();
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back_ib:
				finish();
				break;
			case R.id.ll_head_img:
				// The picture menu is anchored to the window's decor view.
				menuWindow.show(getWindow().getDecorView());
				break;
			case R.id.ll_name:
				Intent intent = new Intent(this, EditUserInfoActivity.class);
				intent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_USER_NAME);
				// The current text is passed to the editor as its starting value.
				intent.putExtra(Constans.INTENT_PARAMS, tvName.getText().toString());
				startActivityForResult(intent, REQUEST_MODIFY_NAME);
				break;
			case R.id.ll_sex:
				mDialog.show();
				break;
			case R.id.ll_personal_profile:
				Intent ite = new Intent(this, DescribeYourselfActivity.class);
				String describe = tvIntroduce.getText().toString();
				if (!TextUtils.isEmpty(describe)) {
					ite.putExtra("describe", describe);
				}

				startActivityForResult(ite, REQUEST_MODIFY_INTRODUCE);
				break;
			case R.id.ll_real_name_registraton:
				// While the row reads "认证中" (under review) only a tip dialog appears; in any other
				// state the real-name screen opens.
				if ("认证中".equals(tvRealNameRegistration.getText().toString())) {
					final CommonDialogView tipsDialog = new CommonDialogView(this);
					tipsDialog.setCallback(new CommonDialogView.OnCallback() {
						@Override
						public void onDone() {
							tipsDialog.dismiss();
						}

						@Override
						public void onCancel() {

						}
					});
					tipsDialog.show();
					tipsDialog.setContentText("认证正在审核中，请耐心等待。");
				} else {
					Intent it = new Intent(this, RealNameRegistrationActivity.class);
					startActivity(it);
				}
				break;
			case R.id.ll_idcard:
				Intent idcardIntent = new Intent(this, EditUserInfoActivity.class);
				idcardIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_USER_IDCARD);
				// The raw idCardNum is passed rather than the masked text in tvIdCard.
				idcardIntent.putExtra(Constans.INTENT_PARAMS, idCardNum);
				startActivityForResult(idcardIntent, REQUEST_MODIFY_IDCARD);
				break;
			case R.id.ll_phone:
				Intent phone = new Intent(this, EditUserInfoActivity.class);
				phone.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_USER_PHONE);
				phone.putExtra(Constans.INTENT_PARAMS, mobileNum);
				startActivityForResult(phone, REQUEST_MODIFY_PHONE);
				break;
			case R.id.ll_compancy:
				Intent compancyIntent = new Intent(this, CompanyListOrIntermediaryActivity.class);
				compancyIntent.putExtra(CompanyListFragment.REQUEST_TYPE, CompanyListFragment.REQUEST_WORK_COMPANY);
				// Started without a result request; the new company reaches this screen through
				// onResume, which reloads the cached profile.
				startActivity(compancyIntent);
				break;
			case R.id.ll_position:
				Intent positionIntent = new Intent(this, EditUserInfoActivity.class);
				positionIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_MY_POSITION);
				positionIntent.putExtra(Constans.INTENT_PARAMS, tvPosition.getText().toString());
				startActivityForResult(positionIntent, REQUEST_MODIFY_MY_POSITION);
				break;
			case R.id.ll_my_higher:
				Intent i = new Intent(this, EditHigherLevelActivity.class);
				startActivityForResult(i, JOIN_TEAM);
				break;
			case R.id.ll_compancy_address:
				Intent addressIntent = new Intent(this, EditUserInfoActivity.class);
				addressIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_COMPANCY_LOCATION);
				addressIntent.putExtra(Constans.INTENT_PARAMS, tvCompancyAddress.getText().toString());
				startActivityForResult(addressIntent, REQUEST_MODIFY_ADDERSS);
				break;
			case R.id.tv_complete:
				uploadInfo();
				break;
		}
	}

	private void uploadImage(File headPortraitImagePath) {
		// Files rejected by FileUtils.isEnableFile stop here with the over-5M message and no
		// request is sent.
		if (!FileUtils.isEnableFile(headPortraitImagePath)) {
			v("文件大于5M，请重新选择");
			return;
		}
		final BrokerImageUploadRequest request = new BrokerImageUploadRequest(this);
		// type "img" tells the edit endpoint that this request replaces the head image.
		request.addParams("type", "img");
		request.addImage(new FileWrpper(headPortraitImagePath));
		request.setUrl(EDIT_INFO);
		request.setListener(new BrokerBaseRequest.OnRequestListener() {
			@Override
			public void onSucceed(String response) {
				v("修改成功");
				JSONObject jsonObject =null ;
				try {
					jsonObject =	new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject jsonObject1 = JsonUtil.getObject(jsonObject, "data");
				// The head-image URL returned by the server is written into userInfo, which is
				// loginBean.data, so the save below persists it together with the separate
				// "head_img" entry.
				userInfo.HeadImg = JsonUtil.getValue(jsonObject1, "HeadImg");
				CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);
				ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg,headImg);

				boolean isSave = LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
				// The returned H_version is stored only when the login record was saved.
				if (isSave) {
					String H_version = JsonUtil.getValue(jsonObject1, "H_version");
					CacheUtils.putString("h_version", H_version);
				}
			}

			@Override
			public void onFailed(int errno) {
				// Maps the server's error number to a message; numbers not listed leave error
				// null, and t receives null.
				String error = null;
				switch (errno) {
					case 10001:
						error = "客户端校验失败";
						break;
					case 10002:
						error = "登录校验失败";
						break;
					case 10003:
						error = "该用户非经纪人";
						break;
					case 10005:
						error = "type为空";
						break;
					case 10014:
						error = "参数错误（type错误）";
						break;
					case 10015:
						error = "图片上传失败";
						break;
					case 10018:
						error = "姓名错误，须2到7位汉字";
						break;
					case 10020:
						error = "个人简介太长";
						break;
					case 10017:
						error = "身份证已被绑定";
						break;
					case 10016:
						error = "身份证号码错误";
						break;
				}
				t(error);
			}
		});
		request.request();
	}

	/**
	 * 更改用户信息
	 */
	public void editUserInfo() {
		// Sends only the sex code; the response, not the local value, decides what is shown.
		new BrokerJsonRequest(this)
		.setUrl(EDIT_INFO)
		.addParams("type", "sexy")
		.addParams("value", value)
		.setListener(new BrokerBaseRequest.OnRequestListener() {
			@Override
			public void onSucceed(String response) {
				v("修改成功");
				JSONObject jsonObject =null ;
				try {
					jsonObject =	new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject jsonObject1 = JsonUtil.getObject(jsonObject, "data");
				userInfo.Sexy = JsonUtil.getValue(jsonObject1, "Sexy");
				// Server code "2" shows female; every other returned value shows male.
				if(TextUtils.equals("2",userInfo.Sexy)){
					tvSex.setText("女");
				}else{
					tvSex.setText("男");
				}
				LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
				// loadUserImg re-reads the record just saved, so the default avatar follows the
				// new sex when there is no head image.
				loadUserImg();
			}

			@Override
			public void onFailed(int errno) {
				String error = null;
				switch (errno) {
					case 10001:
						error = "客户端校验失败";
						break;
					case 10002:
						error = "登录校验失败";
						break;
					case 10003:
						error = "该用户非经纪人";
						break;
					case 10005:
						error = "type为空";
						break;
					case 10014:
						error = "参数错误（type错误）";
						break;
					case 10015:
						error = "图片上传失败";
						break;
					case 10018:
						error = "姓名错误，须2到7位汉字";
						break;
					case 10020:
						error = "个人简介太长";
						break;
					case 10017:
						error = "身份证已被绑定";
						break;
					case 10016:
						error = "身份证号码错误";
						break;
				}
				t(error);
			}
		})
		.request();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes written to the "login_info" cache while
		// another screen was in front, such as a company chosen through startActivity.
		loadData();
	}
	/**
	 * Reloads loginBean and userInfo from the cache, replacing any unsaved in-memory edits, then
	 * picks the avatar: the head-image URL when present, else a sex-based default from
	 * Utils.getBrokerResId.
	 */
	public void loadUserImg(){
		String userInfoStr = LruCacheHelper.getInstance().get("login_info");
		if (!TextUtils.isEmpty(userInfoStr)) {
			loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
		} else {
			// With no cached record an empty LoginBean is used instead of parsing.
			loginBean = new LoginBean();
		}

		userInfo = loginBean.data;
		String  sex;
		// userInfo.Sexy must be non-null here. "1" and "2" are taken as stated. Any other value
		// falls back to the sex derived from the ID card, or to an empty string.
		if(userInfo.Sexy.equals("2")){
			sex ="女";
		}else if(userInfo.Sexy.equals("1")){
			sex ="男";
		}else {
			if(!TextUtils.isEmpty(userInfo.IDCard)){
				sex = IDCardUtils.getSexByIdCard(userInfo.IDCard);
			}else{
				sex = "";
			}
		}
		if(!TextUtils.isEmpty(userInfo.HeadImg)){
			// The sex-based default drawable is passed along with the URL for the image loader to
			// use.
			ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg,headImg, Utils.getBrokerResId(sex),Utils.getBrokerResId(sex));
		}else{
			headImg.setImageResource(Utils.getBrokerResId(sex));

		}
	}

	public void loadData() {
		String userInfoStr = LruCacheHelper.getInstance().get("login_info");
		if (!TextUtils.isEmpty(userInfoStr)) {
			loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
		} else {
			loginBean = new LoginBean();
		}
		userInfo = loginBean.data;
		loadUserImg();
		// Name source order: the profile's CName, then the certificate name; with neither, the
		// layout's own text stays.
		if (!TextUtils.isEmpty(userInfo.CName)) {
			tvName.setText(userInfo.CName);
			tvName.setTextColor(getResources().getColor(R.color.color_999));
		} else {
			if(certificateInfoBean != null){
				if (!TextUtils.isEmpty(certificateInfoBean.data.name)) {
					tvName.setText(certificateInfoBean.data.name);
					tvName.setTextColor(getResources().getColor(R.color.color_999));
				}
			}

		}
		// Sex source order: stored code "1"/"2", then the caller's idcard, then the stored IDCard,
		// and finally the "请选择性别" prompt. A blank result from the caller's idcard leaves the view
		// unchanged rather than falling back.
		if (userInfo.Sexy.equals("1")) {
			tvSex.setText("男");
		} else if (userInfo.Sexy.equals("2")) {
			tvSex.setText("女");
		} else {
			if (!TextUtils.isEmpty(idcard)) {
				String sex = IDCardUtils.getSexByIdCard(idcard);
				if (!TextUtils.isEmpty(sex)) {
					tvSex.setText(sex);
				}
			} else {
				String sex = IDCardUtils.getSexByIdCard(userInfo.IDCard);
				if (!TextUtils.isEmpty(sex)) {
					tvSex.setText(sex);
				} else {
					tvSex.setText("请选择性别");
				}
			}
		}
		// Three states: isRevise means verified, notRevise means under review (which also drives
		// the tip dialog in onClick), otherwise unverified.
		if (userInfo.isRevise()) {
			tvRealNameRegistration.setText("已认证");
		} else if (userInfo.notRevise()) {
			tvRealNameRegistration.setText("认证中");
		} else {
			tvRealNameRegistration.setText("未认证");
		}
		// idCardNum is set only from the profile; the caller's idcard is shown masked but does not
		// fill idCardNum.
		if (!TextUtils.isEmpty(userInfo.IDCard)) {
			idCardNum = userInfo.IDCard;
			tvIdCard.setText(Utils.hideIdCard(idCardNum));
		} else {
			if(!TextUtils.isEmpty(idcard)){
				tvIdCard.setText(Utils.hideIdCard(idcard));
			}
		}
		if (!TextUtils.isEmpty(userInfo.companyAddress)) {
			tvCompancyAddress.setText(userInfo.companyAddress);
		}
		// showTel is used only when it passes Utils.isMobileNO; otherwise Mobile is shown, here
		// unmasked.
		if (!TextUtils.isEmpty(userInfo.showTel) && Utils.isMobileNO(userInfo.showTel)) {
			mobileNum = userInfo.showTel;
			tvPhone.setText(mobileNum);
		} else {
			mobileNum = userInfo.Mobile;
			tvPhone.setText(mobileNum);
		}
		if (!TextUtils.isEmpty(userInfo.describe)) {
			tvIntroduce.setText(userInfo.describe);
			tvIntroduce.setTextColor(getResources().getColor(R.color.color_999));
		}
		// The complete button appears only when the "type" extra is non-empty; it is the sole way
		// to call uploadInfo.
		String flags = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(flags)) {
			tvComplete.setVisibility(View.VISIBLE);
		} else {
			tvComplete.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userInfo.company)) {
			tvCompancy.setText(userInfo.company);
			tvCompancy.setTextColor(getResources().getColor(R.color.color_999));
		} else {
			// The caller's company name fills in only when the profile has none.
			if(!TextUtils.isEmpty(compancyName)){
				tvCompancy.setText(compancyName);
				tvCompancy.setTextColor(getResources().getColor(R.color.color_999));
			}
		}
		if (!TextUtils.isEmpty(userInfo.position)) {
			tvPosition.setText(userInfo.position);
			tvPosition.setTextColor(getResources().getColor(R.color.color_999));
		}
		if (!TextUtils.isEmpty(userInfo.fCName)) {
			tvHigher.setText(userInfo.fCName);
			tvHigher.setTextColor(getResources().getColor(R.color.color_999));
		}
	}

	private void uploadInfo() {
		String name = tvName.getText().toString();
		// The "请输入姓名" placeholder counts as no name, so submission stops with a toast.
		if(TextUtils.isEmpty(name) || TextUtils.equals(name,"请输入姓名")){
			t("请输入姓名");
			return;
		}
		String company = tvCompancy.getText().toString();
		BrokerBaseRequest request = new BrokerJsonRequest(this);
		// type 2 is sent as an Integer, next to the caller's idcard, which may be null.
		request.addParams("type", Integer.valueOf(2));
		request.addParams("name", name);
		request.addParams("idcard", idcard);
		// An empty company is left out of the request.
		if (!Utils.isEmpty(company)) {
			request.addParams("company", company);
		}
		// Only the "data" member of imgInfo is sent; for example {"data":"abc"} sends "abc".
		// Malformed JSON skips the parameter and the request still goes out.
		if (!TextUtils.isEmpty(imgInfo)) {
			try {
				JSONObject json = new JSONObject(imgInfo);
				String s = json.getString("data");
				request.addParams("imgInfo", s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		request.setUrl(UPLOAD_INFO);
		request.setListener(new BrokerBaseRequest.OnRequestListener() {

			@Override
			public void onSucceed(String response) {
				handleResult(response);
			}

			@Override
			public void onFailed(int errno) {
				handleError(errno);
			}
		});
		request.request();
	}

	/**
	 * The success toast shows before parsing, and finish runs even when parsing fails, so the
	 * screen always closes after a successful request.
	 */
	private void handleResult(String response) {
		v("修改成功");
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = JsonUtil.getObject(json, "data");
			// The verification state, name, ID card and add time returned by the server replace
			// the local values.
			userInfo.revise = JsonUtil.getValue(data, "revise");
			userInfo.CName = JsonUtil.getValue(data, "CName");
			userInfo.IDCard = JsonUtil.getValue(data, "IDCard");
			userInfo.addTime = JsonUtil.getValue(data, "AddTime");

			String company = JsonUtil.getValue(data, "company");
			// An empty company in the response keeps the existing one.
			if (!Utils.isEmpty(company)) {
				userInfo.company = company;
			}

			JSONArray certificateImgArray = JsonUtil.getArray(data, "CertificateImgUrls");
			// The certificate image list is replaced only when the response has the array.
			if (certificateImgArray != null) {
				List<String> certificateImgList = new ArrayList<>();
				for (int i = 0; i < certificateImgArray.length(); ++i) {
					certificateImgList.add(certificateImgArray.getString(i));
				}
				userInfo.CertificateImgUrls = certificateImgList;
			}
			LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Real-name submission has its own error table, which differs from the one used for the edit
	 * endpoint.
	 */
	private void handleError(int errno) {
		String error = null;
		switch (errno) {
			case 10001:
				error = "客户端校验失败";
				break;
			case 10002:
				error = "登录校验失败";
				break;
			case 10003:
				error = "该用户非经纪人";
				break;
			case 10010:
				error = "已上传或已审核，参数错误";
				break;
			case 10015:
				error = "图片上传错误信息";
				break;
			case 10016:
				error = "身份证号格式错误";
				break;
			case 20002:
				error = "姓名格式错误";
				break;
		}
		t(error);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent is handled only for a successful camera capture; all other such
		// results return without saving.
		if (data == null) {
			// the camera writes to cameraImagePath and returns no data (none at all when cancelled)
			if(requestCode == GETPICFROM_CAMERA && resultCode == RESULT_OK){
				Intent intent = new Intent(this, CropActivtiy.class);
				intent.putExtra("FilePath",cameraImagePath);
				startActivityForResult(intent, IMAGE_CROP);
			}
			return;
		}
		// The record is reloaded before applying the change, so the save at the end writes the
		// latest cache plus this one edit.
		String userInfoStr = LruCacheHelper.getInstance().get("login_info");
		loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
		userInfo = loginBean.data;
		switch (requestCode) {

			// A camera result that does carry an Intent also goes to the cropper with
			// cameraImagePath.
			case GETPICFROM_CAMERA:
				Intent intent = new Intent(this, CropActivtiy.class);
				intent.putExtra("FilePath",cameraImagePath);
				file = new File(cameraImagePath);
				startActivityForResult(intent, IMAGE_CROP);
				break;
			case IMAGE_CROP:
				// The cropper returns the image as bytes under "bitmap"; they are written to a new
				// image path and that file is uploaded.
				byte[] bis = data.getByteArrayExtra("bitmap");
				uploadImage(FileUtils.getFileFromBytes(bis, FileUtils.getImagePath()));
				break;
			case GETPICFROM_GALLERY:
				// The gallery Uri is resolved to a file path; when that fails the cropper is still
				// opened, but without "FilePath".
				Uri uri = data.getData();
				String path =  FileUtils.getRealFilePath(this,uri);
				Intent intent1 = new Intent(this, CropActivtiy.class);
				if(!TextUtils.isEmpty(path)){
					intent1.putExtra("FilePath",path);
					file = new File(path);
				}
				startActivityForResult(intent1, IMAGE_CROP);
				break;
			case REQUEST_MODIFY_NAME:
				// When the editor returns no "modify_response" the method returns and skips the
				// final save.
				if (data != null && data.getStringExtra("modify_response") != null) {
					tvName.setText(data.getStringExtra("modify_response"));
					userInfo.CName = data.getStringExtra("modify_response");
				} else {
					return;
				}
				break;
			case REQUEST_MODIFY_PHONE:
				if (data != null && data.getStringExtra("modify_response") != null) {
					mobileNum = data.getStringExtra("modify_response");
					// The phone view shows the masked number here, unlike loadData.
					tvPhone.setText(Utils.hideMobileNum(mobileNum));
					userInfo.showTel = data.getStringExtra("modify_response");
				} else {
					return;
				}
				break;
			case REQUEST_MODIFY_ADDERSS:
				if (data != null && data.getStringExtra("modify_response") != null) {
					tvCompancyAddress.setText(data.getStringExtra("modify_response"));
					userInfo.companyAddress = data.getStringExtra("modify_response");
				} else {
					return;
				}
				break;
			case REQUEST_MODIFY_INTRODUCE:
				// The introduction changes only on RESULT_OK; other results fall through to the
				// save with nothing changed.
				switch (resultCode) {
					case Activity.RESULT_OK:
						Bundle bundle = data.getExtras();
						String describe = bundle.getString("info");
						userInfo.describe = describe;
						tvIntroduce.setText(describe);
						break;
				}
				break;
			case REQUEST_MODIFY_IDCARD:
				if (data != null && data.getStringExtra("modify_response") != null) {
					idCardNum = data.getStringExtra("modify_response");
					tvIdCard.setText(Utils.hideIdCard(idCardNum));
					// Sex is re-derived from the new ID number. loadUserImg replaces userInfo from
					// the cache, so the new ID is set on the reloaded object afterwards and saved
					// below.
					tvSex.setText(IDCardUtils.getSexByIdCard(idCardNum));
					loadUserImg();
					userInfo.IDCard = data.getStringExtra("modify_response");
				} else {
					return;
				}
				break;
			case SELECT_COMPANY:
				// Shows the company from the freshly reloaded cache.
				tvCompancy.setText(userInfo.company);
				break;
			case JOIN_TEAM:
				// The superior's name comes from the reloaded cache and is drawn in color_333, not
				// the color_999 used by loadData.
				tvHigher.setText(userInfo.fCName);
				tvHigher.setTextColor(getResources().getColor(R.color.color_333));
				break;
			case REQUEST_MODIFY_MY_POSITION:
				if (data != null && data.getStringExtra("modify_response") != null) {
					tvPosition.setText(data.getStringExtra("modify_response"));
					userInfo.position = data.getStringExtra("modify_response");
				} else {
					return;
				}
				break;
			default:
				break;
		}
		// Persists loginBean, including the field set in the matching case.
		LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
	}
}
