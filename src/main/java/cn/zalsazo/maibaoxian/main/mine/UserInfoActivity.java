/*
 * Shows the logged-in broker's profile and lets each field be edited. The profile comes from the
 * "login_info" entry of LruCacheHelper, read as JSON into loginBean. loadData fills the rows from
 * that cache, and it runs both in onInitData and in every onResume. Most rows open an editor
 * screen for a result. onActivityResult reloads the cache, applies the returned value to the view
 * and to userInfo, and saves the whole loginBean back. Sex changes and avatar changes (picker,
 * then camera or gallery, then crop, then upload) go straight to the "user/editInfo" endpoint
 * instead. Logging out clears the login state and opens LoginActivity.
 */
package cn.zalsazo.maibaoxian.main.mine;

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
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerImageUploadRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.http.FileWrpper;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.ActivityStack;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Constans;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.SelectPicWindow;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CircleImageView;
import cn.zalsazo.maibaoxian.view.CommonDialogView;
import cn.zalsazo.maibaoxian.view.PickerSexyDialog;
import cn.zalsazo.maibaoxian.view.crop.CropActivtiy;

import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one shared pair of objects, loginBean and its userInfo, which is reloaded from the cache
 * often. Any edit to userInfo must be saved to "login_info" before the next reload, or it is lost.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Clickable rows. Each row's id is matched in onClick to decide which editor or dialog opens.
     */
    private LinearLayout llHeadImg, llName, llSex, llRealNameRegistration, llCompancyAddress, llPersonalProfile, llMyPosition
            , llIdCard, llMyCompancy, llPhone, llMyHigher;
    private TextView tvPhone, tvRealNameRegistration, tvCompancyAddress, tvIntroduce, tvIdCard, tvMyCompancy, tvMyPosition, tvMyHigher;
    private TextView tvName, tvSex, tvPreview, tvExit;
    private CircleImageView headImg;
    private ImageButton imgBack;
    /**
     * Both editUserInfo and uploadImage post to this same path. The server tells them apart by the
     * "type" parameter, which is "sexy" for sex and "img" for the avatar.
     */
    private static final String EDIT_INFO = "user/editInfo";
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so every value
     * must stay distinct from the others.
     */
    private static final int GETPICFROM_CAMERA = 0x6F;
    private static final int GETPICFROM_GALLERY = 0x70;
    private static final int REQUEST_MODIFY_NAME = 0x65;
    private static final int REQUEST_MODIFY_PHONE = 0x66;
    private static final int REQUEST_MODIFY_ADDERSS = 0x69;
    private static final int REQUEST_MODIFY_INTRODUCE = 0x6A;
    private static final int REQUEST_MODIFY_IDCARD = 0x6B;
    private static final int REQUEST_MODIFY_MYPOSITION=0x6D;
    private static final int REQUEST_MODIFY_MYHIGHER=0x6E;
    /**
     * Set in takePhoto before the camera starts. onActivityResult reads it back to tell the crop
     * screen which file the camera wrote.
     */
    private String cameraImagePath;
    private static final int IMAGE_CROP = 0x71;
    private static final int SELECT_COMPANY = 1000;
    private SelectPicWindow menuWindow;
    private Bitmap bitmap;
    private File file;
    /**
     * userInfo below is the same object as loginBean.data. Changing a userInfo field and then
     * serializing loginBean therefore saves that change.
     */
    private LoginBean loginBean;
    private LoginBean.UserInfo userInfo;
    /**
     * The full, unmasked number handed to the phone editor. loadData takes it from showTel when
     * that is a valid mobile number, and from Mobile otherwise.
     */
    private String mobileNum;
    /**
     * Only assigned when the cached IDCard is non-empty. Otherwise it can stay null and is passed
     * that way to the ID card editor.
     */
    private String idCardNum;
    private PickerSexyDialog mDialog ;
    /**
     * Set to "1" or "2" by the sex picker just before editUserInfo sends it as the "value"
     * parameter.
     */
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout that onInitViews looks up ids in.
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void onInitViews() {
        // Binds every view that loadData and onClick use. This must happen before loadData runs,
        // or the setText calls there have no views to write to.
        imgBack = (ImageButton) findViewById(R.id.header_back_ib);
        tvPreview = (TextView) findViewById(R.id.header_right_text);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvRealNameRegistration = (TextView) findViewById(R.id.tv_real_name_registration);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvCompancyAddress = (TextView) findViewById(R.id.tv_compancy_address);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        tvIdCard = (TextView) findViewById(R.id.tv_idcard);
        tvMyCompancy = (TextView) findViewById(R.id.tv_compancy);
        tvMyPosition = (TextView) findViewById(R.id.tv_position);
        tvMyHigher = (TextView) findViewById(R.id.tv_myhigher);

        tvExit = (TextView) findViewById(R.id.tv_exit);
        headImg = (CircleImageView) findViewById(R.id.user_head_img);

        llHeadImg = (LinearLayout) findViewById(R.id.ll_head_img);
        llName = (LinearLayout) findViewById(R.id.ll_name);
        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        llRealNameRegistration = (LinearLayout) findViewById(R.id.ll_real_name_registraton);
        llCompancyAddress = (LinearLayout) findViewById(R.id.ll_compancy_address);
        llPersonalProfile = (LinearLayout) findViewById(R.id.ll_personal_profile);
        llIdCard = (LinearLayout) findViewById(R.id.ll_idcard);
        llMyCompancy = (LinearLayout) findViewById(R.id.ll_compancy);
        llMyPosition = (LinearLayout) findViewById(R.id.ll_position);
        llMyHigher = (LinearLayout) findViewById(R.id.ll_my_higher);
    }

    @Override
    public void onInitListeners() {
        // Every listener is this activity, so all clicks go through the single onClick switch on
        // view ids.
        tvExit.setOnClickListener(this);
        llHeadImg.setOnClickListener(this);
        llName.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llRealNameRegistration.setOnClickListener(this);
        llCompancyAddress.setOnClickListener(this);
        llPersonalProfile.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        llIdCard.setOnClickListener(this);
        llMyCompancy.setOnClickListener(this);
        llMyPosition.setOnClickListener(this);
        llMyHigher.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // Fills the rows from the cache before the pickers are built. Neither picker depends on
        // that data.
        loadData();

        menuWindow = new SelectPicWindow(this);
        menuWindow.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
            @Override
            public void takePhoto() {
                // Creates a fresh target path and gives it to the camera as a file Uri, so the
                // camera writes the full image there. The path is kept in a field because the
                // camera result may arrive without an intent.
                cameraImagePath = FileUtils.getImagePath();
                Uri pathUri = Uri.fromFile(new File(cameraImagePath));
                Intent intent = Utils.openCamera(pathUri);
                startActivityForResult(intent, GETPICFROM_CAMERA);
            }

            @Override
            public void selectPhoto() {
                // The gallery result carries a content Uri. onActivityResult turns it into a file
                // path.
                Intent intent = Utils.openGallery();
                startActivityForResult(intent, GETPICFROM_GALLERY);
            }
        });
        mDialog = new PickerSexyDialog(this);

        mDialog.setOnSexyPickedListener(new PickerSexyDialog.OnSexyPickedListener() {
            @Override
            public void onSexyPicked(String sex) {
                // Only the exact string "男" maps to "1". Every other pick sends "2". The request
                // then starts at once, with no confirm step.
                if(TextUtils.equals("男",sex)){
                    value="1";
                }else{
                    value="2";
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
                // The picture-source popup is anchored to the window's decor view.
                menuWindow.show(getWindow().getDecorView());
                break;
            case R.id.ll_name:
                // EditUserInfoActivity serves several fields. INTENT_MODIFY picks the field,
                // INTENT_PARAMS carries its current text, and the new value comes back as the
                // "modify_response" extra.
                Intent intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_USER_NAME);
                intent.putExtra(Constans.INTENT_PARAMS, tvName.getText().toString());
                startActivityForResult(intent, REQUEST_MODIFY_NAME);
                break;
            case R.id.ll_sex:
                mDialog.show();
                break;
            case R.id.ll_personal_profile:
                // The current text is passed only when it is non-empty. The edited text comes back
                // under "info" and is used only on RESULT_OK.
                Intent introIntent = new Intent(this, DescribeYourselfActivity.class);
                String describe = tvIntroduce.getText().toString();
                if (!TextUtils.isEmpty(describe))
                    introIntent.putExtra("describe", describe);
                startActivityForResult(introIntent, REQUEST_MODIFY_INTRODUCE);
                break;
            case R.id.ll_real_name_registraton:
                // The review state is read from the row's own text, the one loadData sets for
                // notRevise. While under review, the user only gets an information dialog. Any
                // other state opens the registration screen.
                if ("认证中".equals(tvRealNameRegistration.getText().toString())) {
                    final CommonDialogView reviewDialog=new CommonDialogView(this);
                    reviewDialog.setCallback(new CommonDialogView.OnCallback() {
                        @Override
                        public void onDone() {
                            reviewDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    reviewDialog.show();
                    reviewDialog.setContentText("认证正在审核中，请耐心等待。");
                } else {
                    // Started without a result. The new registration status shows up through
                    // loadData in onResume.
                    Intent registrationIntent = new Intent(this, RealNameRegistrationActivity.class);
                    startActivity(registrationIntent);
                }
                break;
            case R.id.ll_idcard:
                Intent idcardIntent = new Intent(this, EditUserInfoActivity.class);
                idcardIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_USER_IDCARD);
                // Sends the full ID card number, not the masked text shown in the row.
                idcardIntent.putExtra(Constans.INTENT_PARAMS, idCardNum);
                startActivityForResult(idcardIntent, REQUEST_MODIFY_IDCARD);
                break;
            case R.id.ll_phone:
                Intent phoneIntent = new Intent(this, EditUserInfoActivity.class);
                phoneIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_USER_PHONE);
                phoneIntent.putExtra(Constans.INTENT_PARAMS, mobileNum);
                startActivityForResult(phoneIntent, REQUEST_MODIFY_PHONE);
                break;
            case R.id.ll_compancy:
               // Started with plain startActivity. The chosen company reaches the row through
               // loadData in onResume, which reads the cache.
               Intent companyIntent=new Intent(this, CompanyListOrIntermediaryActivity.class);
                companyIntent.putExtra(CompanyListFragment.REQUEST_TYPE, CompanyListFragment.REQUEST_WORK_COMPANY);
                startActivity(companyIntent);
                break;
            case R.id.ll_position:
                Intent positionIntent = new Intent(this, EditUserInfoActivity.class);
                positionIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_MY_POSITION);
                positionIntent.putExtra(Constans.INTENT_PARAMS, tvMyPosition.getText().toString());
                startActivityForResult(positionIntent, REQUEST_MODIFY_MYPOSITION);
                break;
            case R.id.ll_my_higher:
                // No current value is passed. On return, onActivityResult shows fCName from the
                // freshly reloaded cache.
                Intent higherIntent = new Intent(this, EditHigherLevelActivity.class);
                startActivityForResult(higherIntent, REQUEST_MODIFY_MYHIGHER);
                break;
            case R.id.ll_compancy_address:
                Intent addressIntent = new Intent(this, EditUserInfoActivity.class);
                addressIntent.putExtra(Constans.INTENT_MODIFY, Constans.INTENT_MODIFY_COMPANCY_LOCATION);
                addressIntent.putExtra(Constans.INTENT_PARAMS, tvCompancyAddress.getText().toString());
                startActivityForResult(addressIntent, REQUEST_MODIFY_ADDERSS);
                break;
            case R.id.tv_exit:
                appExit();
                break;
            default:
                break;
        }
    }
    /**
     * Asks for confirmation first, and only onDone logs out. The global IS_LOGIN flag and the
     * persisted "last_login_status" are cleared, then the push alias call runs and the personal
     * cache is cleared. After that, LoginActivity is started, the activity stack's exit runs, and
     * the dialog is dismissed.
     */
    public void appExit(){
        final CommonDialogView  tipsDialog=new CommonDialogView(this);
        tipsDialog.setCallback(new CommonDialogView.OnCallback() {
            @Override
            public void onDone() {
                BrokerApplication.IS_LOGIN = false;
                CacheUtils.putBoolean("last_login_status", false);
                PushManager.getManager().registerAliasWhenExit();
                CacheUtils.clearPersonalInfo();
                Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                ActivityStack.getStack().exit(false);
                tipsDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show();
        tipsDialog.setContentText("是否退出登录");
    }

    /**
     * Rejects files that FileUtils.isEnableFile refuses; the message names a 5M limit. Otherwise
     * it sends the image with type "img". On success, the returned HeadImg is stored in userInfo
     * and the personal cache, then displayed.
     */
    private void uploadImage(File file) {
        if(!FileUtils.isEnableFile(file)){
            v("文件大于5M，请重新选择");
            return;
        }
        BrokerImageUploadRequest request = new BrokerImageUploadRequest(this);
        request.addParams("type", "img");
        request.addImage(new FileWrpper(file));
        request.setUrl(EDIT_INFO);
        request.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String response) {
                v("修改成功");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject data = JsonUtil.getObject(jsonObject, "data");
                userInfo.HeadImg = JsonUtil.getValue(data, "HeadImg");
                CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);
                ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, headImg);
                // The new head image is saved into "login_info". The response's H_version is
                // cached only when that save reports success, so "h_version" moves forward only
                // alongside a saved profile.
                boolean flag = LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                if (flag) {
                    String H_version = JsonUtil.getValue(data, "H_version");
                    CacheUtils.putString("h_version", H_version);
                }
            }
            @Override
            public void onFailed(int errorCode) {
                // Maps server error codes to messages, and any unknown code gets the generic
                // failure text. editUserInfo holds an identical table, so a change to one table
                // should be made to both.
                String errorMsg = null;
                switch (errorCode) {
                    case 10001:
                        errorMsg = "客户端校验失败";
                        break;
                    case 10002:
                        errorMsg = "登录校验失败";
                        break;
                    case 10003:
                        errorMsg = "该用户非经纪人";
                        break;
                    case 10005:
                        errorMsg = "type为空";
                        break;
                    case 10014:
                        errorMsg = "参数错误（type错误）";
                        break;
                    case 10015:
                        errorMsg = "图片上传失败";
                        break;
                    case 10016:
                        errorMsg = "身份证号码错误";
                        break;
                    case 10017:
                        errorMsg = "身份证已被绑定";
                        break;
                    case 10018:
                        errorMsg = "姓名错误，须2到7位汉字";
                        break;
                    case 10020:
                        errorMsg = "个人简介太长";
                        break;
                    default:
                        errorMsg = "修改失败";
                        break;
                }
                t(errorMsg);
            }
        });

        request.request();
    }
    /**
     * Sends the picked value with type "sexy". On success, the row shows the Sexy value the server
     * echoes back, not the local value: "2" shows female and anything else shows male.
     */
    public void editUserInfo(){
        new BrokerJsonRequest(this)
                .setUrl(EDIT_INFO )
                .addParams("type", "sexy")
                .addParams("value",value)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String response) {
                        v("修改成功");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject data = JsonUtil.getObject(jsonObject, "data");
                        userInfo.Sexy = JsonUtil.getValue(data, "Sexy");
                        if (TextUtils.equals("2", userInfo.Sexy)) {
                            tvSex.setText("女");
                        } else {
                            tvSex.setText("男");
                        }
                        // Saved before loadUserImg reloads the cache. Otherwise that reload would
                        // drop the new Sexy, and the default avatar would still follow the old
                        // sex.
                        LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                        loadUserImg();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg;
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "该用户非经纪人";
                                break;
                            case 10005:
                                errorMsg = "type为空";
                                break;
                            case 10014:
                                errorMsg = "参数错误（type错误）";
                                break;
                            case 10015:
                                errorMsg = "图片上传失败";
                                break;
                            case 10016:
                                errorMsg = "身份证号码错误";
                                break;
                            case 10017:
                                errorMsg = "身份证已被绑定";
                                break;
                            case 10018:
                                errorMsg = "姓名错误，须2到7位汉字";
                                break;
                            case 10020:
                                errorMsg = "个人简介太长";
                                break;
                            default:
                                errorMsg = "修改失败";
                                break;
                        }
                        t(errorMsg);
                    }
                }).request();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every row after screens that were started without a result, such as
        // registration or company selection, may have changed the cache.
        loadData();
    }

    /**
     * Reloads loginBean and userInfo from the cache, so any unsaved edit to the old userInfo is
     * dropped. It then picks the default avatar by sex. An empty cache entry yields a new, empty
     * LoginBean.
     */
    public void loadUserImg(){
        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
        if (TextUtils.isEmpty(userInfoStr)) {
            loginBean = new LoginBean();
        } else {
            Gson gson = new Gson();
            loginBean = gson.fromJson(userInfoStr, LoginBean.class);
        }
        userInfo = loginBean.data;
        String sexy;
        // "2" is taken as female and "1" as male directly. Any other value falls back to the sex
        // derived from the ID card, or to an empty string when there is no ID card.
        if (userInfo.Sexy.equals("2")) {
            sexy = "女";
        } else if (userInfo.Sexy.equals("1")) {
            sexy = "男";
        } else {
            if (!TextUtils.isEmpty(userInfo.IDCard)) {
                sexy = IDCardUtils.getSexByIdCard(userInfo.IDCard);
            } else {
                sexy = "";
            }
        }
        // When a URL exists, the sex-based default is used both while loading and on error.
        // Without a URL, the default is shown directly.
        if (!TextUtils.isEmpty(userInfo.HeadImg)) {
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, headImg,
                    Utils.getBrokerResId(sexy), Utils.getBrokerResId(sexy));
        } else {
            headImg.setImageResource(Utils.getBrokerResId(sexy));
        }
    }
    /**
     * Reloads the cache and fills every row. Fields with empty values leave the row's existing
     * text as it is, so layout defaults stay in place.
     */
    public void loadData() {
        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
        if (TextUtils.isEmpty(userInfoStr)) {
            loginBean = new LoginBean();
        } else {
            Gson gson = new Gson();
            loginBean = gson.fromJson(userInfoStr, LoginBean.class);
        }
        userInfo = loginBean.data;
        loadUserImg();
        // isRevise is checked first, so it wins even when notRevise would also be true. The three
        // texts set here are the ones onClick compares against.
        if (userInfo.isRevise()) {
            tvRealNameRegistration.setText("已认证");
        } else {
            if (userInfo.notRevise()) {
                tvRealNameRegistration.setText("认证中");
            } else {
                tvRealNameRegistration.setText("未认证");
            }
        }

        if (!TextUtils.isEmpty(userInfo.CName))
            tvName.setText(userInfo.CName);
        // Same order as loadUserImg: the stored code first, then the sex derived from the ID card.
        // If the ID card gives nothing, the row shows a prompt to pick a sex.
        if (userInfo.Sexy.equals("1")) {
            tvSex.setText("男");
        } else if (userInfo.Sexy.equals("2")) {
            tvSex.setText("女");
        } else {
            String sex = IDCardUtils.getSexByIdCard(userInfo.IDCard);
            if(!TextUtils.isEmpty(sex)){
                tvSex.setText(sex);
            }else{
                tvSex.setText("请选择性别");
            }
        }
        // showTel is used only when it is non-empty and passes isMobileNO; otherwise Mobile is
        // used. The number appears unmasked here, while a fresh edit in onActivityResult shows it
        // masked.
        if (!TextUtils.isEmpty(userInfo.showTel)) {
            if (Utils.isMobileNO(userInfo.showTel)) {
                mobileNum = userInfo.showTel;
                tvPhone.setText(mobileNum);
            } else {
                mobileNum = userInfo.Mobile;
                tvPhone.setText(mobileNum);
            }
        } else {
            mobileNum = userInfo.Mobile;
            tvPhone.setText(mobileNum);
        }

        if (!TextUtils.isEmpty(userInfo.companyAddress))
            tvCompancyAddress.setText(userInfo.companyAddress);

        if (!TextUtils.isEmpty(userInfo.IDCard)) {
            idCardNum = userInfo.IDCard;
            // Only the masked form is displayed. The full number stays in idCardNum for the
            // editor.
            tvIdCard.setText(Utils.hideIdCard(idCardNum));
        }
        if (!TextUtils.isEmpty(userInfo.describe))
            tvIntroduce.setText(userInfo.describe);

        if(!TextUtils.isEmpty(userInfo.company)){
            tvMyCompancy.setText(userInfo.company);
        }

        if(!TextUtils.isEmpty(userInfo.position)){
            tvMyPosition.setText(userInfo.position);
        }

        if(!TextUtils.isEmpty(userInfo.fCName)){
            tvMyHigher.setText(userInfo.fCName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String userInfoStr;
        // The camera wrote to cameraImagePath and may return no intent. So a null result from it
        // still leads to cropping unless it was cancelled. Every other null result returns here
        // without touching the cache.
        if (data == null) {
            if (requestCode == GETPICFROM_CAMERA && resultCode == RESULT_OK) {
                //截取图像
                Intent intent = new Intent(this, CropActivtiy.class);
                intent.putExtra("FilePath", cameraImagePath);
                startActivityForResult(intent, IMAGE_CROP);
            }
            return;
        } else {
            // Reloads the cache whenever an intent came back, so edits apply on top of whatever
            // other screens have saved. The save at the end of this method then writes the whole
            // bean back.
            userInfoStr = LruCacheHelper.getInstance().get("login_info");
            loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
            userInfo = loginBean.data;
        }
        switch (requestCode) {
            case REQUEST_MODIFY_NAME:
                // A missing "modify_response" returns early. Neither the row nor the cache
                // changes, and the final save is skipped.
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
                    tvPhone.setText(Utils.hideMobileNum(mobileNum));
                    userInfo.showTel = data.getStringExtra("modify_response");
                } else {
                    return;
                }
                break;
            case REQUEST_MODIFY_MYPOSITION:
                if (data != null && data.getStringExtra("modify_response") != null) {
                    tvMyPosition.setText(data.getStringExtra("modify_response"));
                    userInfo.position=data.getStringExtra("modify_response");
                } else {
                    return;
                }
                break;
            case REQUEST_MODIFY_MYHIGHER:
                // Reads no extra. The row can only show a new superior if EditHigherLevelActivity
                // wrote it into "login_info" before returning.
                tvMyHigher.setText(userInfo.fCName);
                break;
            case SELECT_COMPANY:
                tvMyCompancy.setText(userInfo.company);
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
                switch (resultCode) {
                    case RESULT_OK:
                        // Only RESULT_OK updates the text. Any other result code falls through to
                        // save the reloaded bean unchanged.
                        String info = data.getExtras().getString("info");
                        userInfo.describe = info;
                        tvIntroduce.setText(info);
                        break;
                }
                break;
            case REQUEST_MODIFY_IDCARD:
                if (data != null && data.getStringExtra("modify_response") != null) {
                    idCardNum = data.getStringExtra("modify_response");
                    tvIdCard.setText(Utils.hideIdCard(idCardNum));
                    // The sex row is updated from the new ID number right away. loadUserImg then
                    // reloads userInfo, and IDCard is set afterwards on that reloaded object, so
                    // the final save keeps it.
                    String sex = IDCardUtils.getSexByIdCard(idCardNum);
                    tvSex.setText(sex);
                    loadUserImg();
                    userInfo.IDCard = data.getStringExtra("modify_response");
                } else {
                    return;
                }
                break;
            // Reached when the camera returns a non-null intent. It sends the image to the same
            // crop step as the null-intent case above and also records the file.
            case GETPICFROM_CAMERA:
                // 截取图像
                Intent intent = new Intent(this, CropActivtiy.class);
                intent.putExtra("FilePath", cameraImagePath);
                file = new File(cameraImagePath);
                startActivityForResult(intent, IMAGE_CROP);
                break;
            case GETPICFROM_GALLERY:
                // The gallery's content Uri is turned into a file path for the crop screen. If the
                // lookup fails, file is set to null.
                Uri uri = data.getData();
                String path = FileUtils.getRealFilePath(this, uri);

                Intent intent1 = new Intent(this, CropActivtiy.class);
                intent1.putExtra("FilePath", path);
                file = path == null ? null : new File(path);
                startActivityForResult(intent1, IMAGE_CROP);
                break;
            case IMAGE_CROP:
                // The crop screen returns the image bytes under "bitmap". They are written to a
                // new image path and uploaded from there.
                byte[] bytes = data.getByteArrayExtra("bitmap");
                uploadImage(FileUtils.getFileFromBytes(bytes, FileUtils.getImagePath()));
                break;
        }
        // Runs after every branch that did not return early, including request codes with no
        // matching case. It stores the possibly edited loginBean as "login_info".
        LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
    }
}
