/*
 * Lets the user attach one qualification certificate photo, from the camera or the gallery, and
 * uploads it before moving on to the business-card screen. Tapping the add area opens
 * SelectPicWindow, whose takePhoto and selectPhoto callbacks start the camera or the picker.
 * onActivityResult stores the chosen file in mCardImageFile and swaps the add area for a preview.
 * Complete sends that file to auth/uploadImg, and handleResult forwards the server's JSON together
 * with the ID card number received from RealNameRegistrationActivity. With no photo, Complete
 * skips the upload and moves on with no image info.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerImageUploadRequest;
import cn.zalsazo.maibaoxian.http.FileWrpper;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.SelectPicWindow;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameImageActivity extends BaseActivity implements SelectPicWindow.OnItemClickListener {
    /**
     * Relative path passed to setUrl for the certificate upload.
     */
    private final static String UPLOAD_IMG = "auth/uploadImg";

    private TextView tvTips;
    private ImageView imgCard, imgDelete;
    private RelativeLayout relAddLayout, relImgLayout;
    private TextView tvComplete;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    private static final int GET_PIC_FROM_CAMERA = 1000;
    private static final int GET_PIC_FROM_GALLERY = 1001;
    private static final int IMAGE_CROP = 1002;

    /**
     * Fixed file the camera is told to write into; it is set once in onInitData and read back when
     * the camera returns.
     */
    private String mCameraImagePath;

    /**
     * The photo currently attached, or null when there is none, in which case Complete skips the
     * upload; the delete icon clears it.
     */
    private File mCardImageFile;
    private SelectPicWindow mSelectPicWindow;
    /**
     * ID card number passed in by the caller and handed on unchanged to MyBusinessCardActivity.
     */
    private String idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_image);
    }

    @Override
    public void onInitViews() {
        relAddLayout = (RelativeLayout) findViewById(R.id.rel_add_layout);
        tvTips = (TextView) findViewById(R.id.tv_addcertificate_tips);
        relImgLayout = (RelativeLayout) findViewById(R.id.rel_card_layout);
        imgCard = (ImageView) findViewById(R.id.img_certificate);
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
    }

    @Override
    public void onInitListeners() {
        // Must run after onInitViews, because the views found there receive the listener.
        relAddLayout.setOnClickListener(this);
        imgCard.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("请上传资格证", this);
        setRightText("取消", this);
        // The camera output path is fixed here, so each new camera photo is written to the same
        // path.
        mCameraImagePath = FileUtils.getImagePath();
        mSelectPicWindow = new SelectPicWindow(this);
        mSelectPicWindow.setOnItemClickListener(this);
        idcard = getIntent().getStringExtra("idcard");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel both return to RealNameRegistrationActivity by starting it again and
            // then closing this screen, rather than only finishing.
            case R.id.header_back_ib:
            case R.id.header_right_text:
                Intent intent = new Intent(this, RealNameRegistrationActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_complete:
                uploadWithImage();
                break;
            // Only reacts while enabled; onActivityResult disables it once a photo is attached,
            // and the delete icon enables it again.
            case R.id.rel_add_layout:
                mSelectPicWindow.show();
                break;
            case R.id.img_certificate:
                // Opens a full-screen view of the attached file; the thumbnail is only visible
                // while a photo is attached.
                Intent pictureIntent = new Intent(RealNameImageActivity.this, PictureShowActivity.class);
                pictureIntent.putExtra("filePath", mCardImageFile.getPath());
                startActivity(pictureIntent);
                break;
            case R.id.img_delete:
                // Restores the empty state: tips shown, preview hidden, add area clickable again,
                // and no file left to upload.
                tvTips.setVisibility(View.VISIBLE);
                relImgLayout.setVisibility(View.GONE);
                relAddLayout.setEnabled(true);
                mCardImageFile = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void takePhoto() {
        // Uri.fromFile gives a file URI that the camera app writes the full-size photo into,
        // rather than returning it in the result Intent.
        Uri pathUri = Uri.fromFile(new File(mCameraImagePath));
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
        startActivityForResult(intent, GET_PIC_FROM_CAMERA);
    }

    @Override
    public void selectPhoto() {
        Intent intent = new Intent();
        // Picks from the shared image store; onActivityResult resolves the returned content URI to
        // a file path.
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GET_PIC_FROM_GALLERY);
    }

    private void uploadWithImage() {
        // With no photo, the flow goes straight to the next screen with an empty result, so no
        // imageInfo extra is sent.
        if (null == mCardImageFile) {
            handleResult("");
        } else if (null != mCardImageFile && !FileUtils.isEnableFile(mCardImageFile)) {
            // A file that FileUtils.isEnableFile rejects is not sent, and the user is asked to
            // choose another.
            t("资格证照片文件大于10M，请重新选择");
        } else {
            BrokerImageUploadRequest request = new BrokerImageUploadRequest(this);
            if (null != mCardImageFile) {
                request.addImage(new FileWrpper(mCardImageFile));
            }
            request.setUrl(UPLOAD_IMG);
            // The upload finishes asynchronously: success hands the raw JSON to handleResult, and
            // failure maps the error code to a message.
            request.setListener(new BrokerBaseRequest.OnRequestListener() {
                @Override
                public void onSucceed(String json) {
                    handleResult(json);
                }

                @Override
                public void onFailed(int errorCode) {
                    handleError(errorCode);
                }
            });
            request.request();
        }
    }


    /**
     * Moves on to MyBusinessCardActivity and finishes this screen whether json is empty, parses or
     * fails to parse; only a parsed response adds the imageInfo extra.
     */
    private void handleResult(String json) {
        Intent intent = new Intent(this, MyBusinessCardActivity.class);
        try {
            if (!TextUtils.isEmpty(json)) {
                // If parsing throws, the exception is only printed, and the navigation below still
                // happens without imageInfo.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jObj = JsonUtil.getObject(jsonObject, "data");
                JsonUtil.getArray(jObj, "pathArr");
                JsonUtil.getArray(jObj, "fileArr");
                // The whole response is passed on as a JSON string; MyBusinessCardActivity sends
                // its "data" object as imgInfo.
                intent.putExtra("imageInfo", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("idcard", idcard);
        intent.putExtra("type", "flags");
        startActivity(intent);
        finish();
    }

    /**
     * Turns a known upload error code into a message shown to the user; -100 is the network
     * failure case.
     */
    private void handleError(int code) {
        String msg = null;
        switch (code) {
            case 10015:
                msg = "上传图片失败";
                break;
            case -100:
                msg = "网络异常";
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
        }
        t(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera or gallery attaches nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // With EXTRA_OUTPUT set, the camera may return no Intent, so a camera result is still
        // accepted here by reading the file at mCameraImagePath; a gallery result without an
        // Intent does nothing.
        if (intent == null) {
            switch (requestCode) {
                case GET_PIC_FROM_CAMERA:
                    File file = new File(mCameraImagePath);
                    tvTips.setVisibility(View.GONE);
                    relImgLayout.setVisibility(View.VISIBLE);
                    relAddLayout.setEnabled(false);
                    mCardImageFile = file;
                    AndroidUtils.loadBitmap(imgCard, file.getPath());
                    break;
            }
        } else {
            switch (requestCode) {
                case GET_PIC_FROM_CAMERA:
                    File file = new File(mCameraImagePath);
                    tvTips.setVisibility(View.GONE);
                    relImgLayout.setVisibility(View.VISIBLE);
                    relAddLayout.setEnabled(false);
                    mCardImageFile = file;
                    AndroidUtils.loadBitmap(imgCard, file.getPath());
                    break;
                case GET_PIC_FROM_GALLERY:
                    Uri uri = intent.getData();
                    // Resolves the picked content URI to a file path; when that gives null,
                    // nothing is attached and the screen stays as it was.
                    String path = FileUtils.getRealFilePath(this, uri);
                    if (path == null) {
                        break;
                    }
                    file = new File(path);
                    tvTips.setVisibility(View.GONE);
                    relImgLayout.setVisibility(View.VISIBLE);
                    relAddLayout.setEnabled(false);
                    mCardImageFile = file;
                    AndroidUtils.loadBitmap(imgCard, file.getPath());
                    break;
            }
        }
    }
}
