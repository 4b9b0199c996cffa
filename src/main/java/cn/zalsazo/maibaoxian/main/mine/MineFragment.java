/*
 * Shows the "mine" tab from the login info cached under "login_info": loadData fills the name,
 * company and verification label, onInitData and onResume pick the avatar, and onClick opens other
 * screens. Changing the avatar runs as a chain: a tap opens SelectPicWindow, the camera or gallery
 * result goes to CropActivtiy, and the cropped bytes are written to a new file and sent by
 * uploadImage. A successful upload updates HeadImg, the cached login info, "head_img" and
 * "h_version". headVersion and mBitmap record which avatar has been loaded and are compared with
 * the cached "h_version". onInitData creates mGson, which loadData and onResume use, so onInitData
 * must run before them.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerImageUploadRequest;
import cn.zalsazo.maibaoxian.http.FileWrpper;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.SelectPicWindow;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CircleImageView;
import cn.zalsazo.maibaoxian.view.crop.CropActivtiy;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    private LinearLayout llMyBusinessCard;
    private LinearLayout llFeedBack;
    private LinearLayout llAboutUsLayout;
    private LinearLayout llUserInfo;
    private TextView tvUserName;
    private TextView tvRegistrationTips;
    private TextView tvCompancyName;
    private CircleImageView myHeadImg;
    private LoginBean loginBean;
    private SelectPicWindow menuWindow;    //修改头像
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int GETPICFROM_CAMERA = 111;
    private static final int GETPICFROM_GALLERY = 112;
    private static final int IMAGE_CROP = 113;
    /**
     * The picked source image. It is set on the camera or gallery result, and the crop result
     * uploads only while this file exists.
     */
    private File file;
    /**
     * Set in takePhoto before the camera starts, because the camera result brings back no path and
     * onActivityResult reads it from here.
     */
    private String cameraImagePath;
    /**
     * The avatar version last shown. It starts as "0" and is compared with the cached "h_version"
     * string.
     */
    private String headVersion = "0";

    /**
     * The avatar bitmap held by this instance. It is null until a network load completes or an
     * upload succeeds, and onResume shows the unknown avatar while it is null.
     */
    private Bitmap mBitmap;
    private Gson mGson;
    private LoginBean.UserInfo userInfo;
    public static final String USER_INFO = "userInfo";
    public static final String USER_SIGNON = "user/signOn";
    /**
     * Endpoint path that uploadImage posts the new avatar to.
     */
    private static final String EDIT_INFO = "user/editInfo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, and kept in mView for the base class's findViewById.
        mView = inflater
                .inflate(R.layout.fragment_mine, null);
        int color;
        // The overload that takes a theme exists only from API 23, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);

        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);
        return mView;
    }

    @Override
    public void onInitViews() {

        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvRegistrationTips = (TextView) findViewById(R.id.tv_registration_tips);
        tvCompancyName = (TextView) findViewById(R.id.tv_compancy);
        myHeadImg = (CircleImageView) findViewById(R.id.my_header_img);
        llMyBusinessCard = (LinearLayout) findViewById(R.id.ll_my_business_card);
        llFeedBack = (LinearLayout) findViewById(R.id.ll_feed_back);
        llAboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_us);
        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
    }

    @Override
    public void onInitListeners() {
        llMyBusinessCard.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llAboutUsLayout.setOnClickListener(this);
        llUserInfo.setOnClickListener(this);
        myHeadImg.setOnClickListener(this);
        tvRegistrationTips.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        // An empty cache gives a blank LoginBean, so the fields below come from its defaults.
        String cacheMsg = LruCacheHelper.getInstance().get("login_info");
        if (!TextUtils.isEmpty(cacheMsg)) {
            loginBean = mGson.fromJson(cacheMsg, LoginBean.class);
        } else {
            loginBean = new LoginBean();
        }
        userInfo = loginBean.data;
        String sexy = "";
        // Sexy "2" means female and "1" male. Otherwise the sex is derived from the ID card, and it
        // stays "" when there is none. The value only picks the default avatar.
        if (userInfo.Sexy.equals("2")) {
            sexy = "女";
        } else if (userInfo.Sexy.equals("1")) {
            sexy = "男";
        } else {
            //根据身份证号返回性别
            if (!TextUtils.isEmpty(userInfo.IDCard)) {
                sexy = IDCardUtils.getSexByIdCard(userInfo.IDCard);
            }
        }

        // With &&, binding tighter than ||, the default avatar shows when the versions match and a
        // bitmap exists, or when there is no HeadImg. A new instance has mBitmap null, so with a
        // HeadImg set it always loads from the network. Example: cached "3" and headVersion "0"
        // means load; on completion headVersion becomes "3".
        final String version = CacheUtils.getString("h_version");
        //版本号一样且位图不为空，或没有头像地址时显示默认头像，否则异步获取服务器头像
        if (version.equals(headVersion) && null != mBitmap || TextUtils.isEmpty(userInfo.HeadImg)) {
            myHeadImg.setImageResource(Utils.getBrokerResId(sexy));
        } else {
            // The anonymous listener can only capture a final copy of sexy.
            final String finalSexy = sexy;
            ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, myHeadImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    myHeadImg.setImageResource(Utils.getBrokerResId(finalSexy));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Recording the bitmap and version lets later version checks skip reloading
                    // the same avatar.
                    mBitmap = bitmap;
                    headVersion = version;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        menuWindow = new SelectPicWindow(getActivity());
        // Both choices start an activity for a result, which onActivityResult passes on to
        // cropping.
        menuWindow.setOnItemClickListener(new SelectPicWindow.OnItemClickListener() {
            @Override
            public void takePhoto() {
                cameraImagePath = FileUtils.getImagePath();
                Uri uri = Uri.fromFile(new File(cameraImagePath));
                Intent intent = Utils.openCamera(uri);
                startActivityForResult(intent, GETPICFROM_CAMERA);
            }

            @Override
            public void selectPhoto() {
                Intent intent = Utils.openGallery();
                startActivityForResult(intent, GETPICFROM_GALLERY);
            }
        });

        // Fills the text views now that mGson exists.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the theme status bar colour each time the tab is shown again, because other
        // tabs change it.
        if (!hidden) {
            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.theme_color, null);

            } else {
                color = getResources().getColor(R.color.theme_color);
            }
            setStatusBarTintColor(color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the text, then rereads the cache for the avatar check. With no "head_img" or
        // no bitmap, the unknown avatar shows. Otherwise a changed version (for example cached "4"
        // against "3") reloads HeadImg and records "4" first.
        loadData();
        String cacheMsg = LruCacheHelper.getInstance().get("login_info");
        if (!TextUtils.isEmpty(cacheMsg)) {
            loginBean = mGson.fromJson(cacheMsg, LoginBean.class);
        } else {
            loginBean = new LoginBean();
        }
        userInfo = loginBean.data;
        String version = CacheUtils.getString("h_version");
        if (TextUtils.isEmpty(CacheUtils.getPeronalStr("head_img")) || mBitmap == null) {
            myHeadImg.setImageResource(R.mipmap.number_touxiang_unknow);
        } else if (!TextUtils.equals(version, headVersion)){
            if(!TextUtils.isEmpty(userInfo.HeadImg)){
                headVersion = version;
                ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, myHeadImg);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Uses a mipmap drawable for the status bar here, while the other paths use the theme
            // colour.
            setStatusBarTintResource(R.mipmap.mine_statusbar);
        }
    }

    /**
     * Rereads the cache on each call. A missing company shows a single space and a missing name
     * shows the mobile number. The label follows LoginBean's revise codes: 1 authenticated, 0 and 3
     * not authenticated; 2 keeps the in-between label.
     */
    public void loadData() {
        String cacheMsg = LruCacheHelper.getInstance().get("login_info");
        if (!TextUtils.isEmpty(cacheMsg)) {
            loginBean = mGson.fromJson(cacheMsg, LoginBean.class);
        } else {
            loginBean = new LoginBean();
        }
        userInfo = loginBean.data;
        if (!TextUtils.isEmpty(userInfo.company))
            tvCompancyName.setText(userInfo.company);
        else
            tvCompancyName.setText(" ");
        if (!TextUtils.isEmpty(userInfo.CName))
            tvUserName.setText(userInfo.CName);
        else
            tvUserName.setText(userInfo.Mobile);
        if (userInfo.isRevise())
           tvRegistrationTips.setText("已认证");
        else if (userInfo.notRevise()) {
            tvRegistrationTips.setText("认证中");
        }else{
            tvRegistrationTips.setText("未认证/去认证");
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch except the avatar and the label passes a click tag to UserClickUtils before
        // starting its screen. The screens that receive loginBean get it under USER_INFO.
        switch (v.getId()) {
            case R.id.ll_user_info:
                UserClickUtils.click(getActivity(), "E01");
                Intent intent0 = new Intent(getActivity(), UserInfoActivity.class);
                intent0.putExtra(USER_INFO, loginBean);
                startActivity(intent0);
                break;
            case R.id.my_header_img:
                menuWindow.show();
                break;
            case R.id.ll_my_business_card:
                UserClickUtils.click(getActivity(), "E04");
                //我的名片界面
                if (userInfo.notRevise()) {
                    Intent intent1 = new Intent(getActivity(), RealNameRegistrationActivity.class);
                    startActivity(intent1);
                } else {
                    Intent cardIntent = new Intent(getActivity(), MyBusinessCardActivity.class);
                    cardIntent.putExtra(USER_INFO, loginBean);
                    startActivity(cardIntent);
                }
                break;
            case R.id.tv_registration_tips:
                // Checks the label text that loadData set. While review is pending it only shows a
                // toast, and every other label opens registration.
                if ("认证中".equals(tvRegistrationTips.getText().toString())) {
                    t("认证审核中");
                } else {
                    Intent intent1 = new Intent(getActivity(), RealNameRegistrationActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.ll_feed_back:
                UserClickUtils.click(getActivity(), "E08");
                Intent intent3 = new Intent(getActivity(), FeedBackActivity.class);
                intent3.putExtra(USER_INFO, loginBean);
                startActivity(intent3);
                break;
            case R.id.ll_about_us:
                UserClickUtils.click(getActivity(), "E10");
                Intent intent4 = new Intent(getActivity(), AboutDaidaiActivity.class);
                intent4.putExtra(USER_INFO, loginBean);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    private void uploadImage(final File file) throws FileNotFoundException {
        // FileUtils.isEnableFile does the size check. A rejected file shows a message, and no
        // request is sent.
        if (!FileUtils.isEnableFile(file)) {
            t("文件大于10M，请重新选择");
        } else {
            BrokerImageUploadRequest request = new BrokerImageUploadRequest(getActivity());
            // Multipart request: the "type" parameter, the image part and the EDIT_INFO path are
            // all set before the listener and request() run.
            request.addParams("type", "img");
            request.addImage(new FileWrpper(file));
            request.setUrl(EDIT_INFO);

            request.setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSucceed(String jsonData) {

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // userInfo is the same object as loginBean.data, so the new HeadImg is
                    // included when loginBean is serialized below.
                    JSONObject dataJSONObj = JsonUtil.getObject(jsonObject, "data");
                    userInfo.HeadImg = JsonUtil.getValue(dataJSONObj, "HeadImg");
                    ImageLoaderHelper.getInstance().displayImage(userInfo.HeadImg, myHeadImg);
                    // Decoding the local file makes mBitmap non-null, so onResume keeps the new
                    // avatar instead of the unknown one.
                    mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);
                    boolean flag = LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                    // "h_version" is stored only when the login info was saved, which keeps the
                    // cached version and cached HeadImg in step.
                    if (flag){
                        CacheUtils.putString("h_version", JsonUtil.getValue(dataJSONObj, "H_version"));
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    // Codes not listed show a general failure message.
                    String msg = null;
                    switch (errorCode) {
                        case 10005:
                            msg = "type为空";
                            break;
                        case 10014:
                            msg = "参数错误（type错误）";
                            break;
                        case 10001:
                            msg = "客户端校验失败";
                            break;
                        case 10002:
                            msg = "登录校验失败";
                            break;
                        case 10003:
                            msg = "该用户非经纪人";
                            break;
                        case 10015:
                            msg = "图片上传失败";
                            break;
                        case 10016:
                            msg = "身份证号码错误";
                            break;
                        case 10017:
                            msg = "身份证已被绑定";
                            break;
                        case 10018:
                            msg = "姓名错误，须2到7位汉字";
                            break;
                        case 10020:
                            msg = "个人简介太长";
                            break;
                        default:
                            msg = "修改失败";
                            break;
                    }
                    t(msg);
                }
            });
            request.request();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is cropped or uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GETPICFROM_CAMERA: {     //调用相机后返回
                    Intent intent1 = new Intent(getActivity(), CropActivtiy.class);
                    intent1.putExtra("FilePath", cameraImagePath);
                    // Records the source so the crop result can check that it exists.
                    file = new File(cameraImagePath);
                    startActivityForResult(intent1, IMAGE_CROP);
                }
                break;
                case GETPICFROM_GALLERY: {   //调用相册后返回
                    Uri uri = data.getData();
                    // The gallery Uri is resolved to a file path. A null path leaves file null,
                    // and the later upload is then skipped.
                    String path = FileUtils.getRealFilePath(getActivity(), uri);
                    Intent intent1 = new Intent(getActivity(), CropActivtiy.class);
                    intent1.putExtra("FilePath", path);
                    file = path == null ? null : new File(path);
                    startActivityForResult(intent1, IMAGE_CROP);
                }
                break;
                case IMAGE_CROP: {
                    // The crop screen returns image bytes under "bitmap". They are decoded only to
                    // check that they form an image, then written to a fresh image path and
                    // uploaded, not the source file.
                    byte[] bis = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    if (bitmap != null) {
                        try {
                            if (file != null && file.exists() == true) {
                                uploadImage(FileUtils.getFileFromBytes(bis, FileUtils.getImagePath()));
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onUserInfoUpdate(LoginBean info) {
        super.onUserInfoUpdate(info);
    }
}
