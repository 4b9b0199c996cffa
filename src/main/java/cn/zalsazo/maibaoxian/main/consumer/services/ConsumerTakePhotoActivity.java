/*
 * Lets the user attach up to two policy photos, from the camera or the gallery, and uploads them
 * with the customer's identity. mIsSelectCardImage records which slot opened the picker, so the
 * file from onActivityResult lands in that slot through setImage. Slot two's upload area is shown
 * once slot one gets a photo, and uploadPolicyImg refuses to run without slot one. Submit is
 * disabled while a request is running and turned back on by success or error. Confirming the
 * success dialog sets RESULT_OK, can broadcast a list refresh, and finishes the stacked activities
 * down to one.
 */
package cn.zalsazo.maibaoxian.main.consumer.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerImageUploadRequest;
import cn.zalsazo.maibaoxian.http.FileWrpper;
import cn.zalsazo.maibaoxian.main.mine.PictureShowActivity;
import cn.zalsazo.maibaoxian.utils.ActivityStack;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.SelectPicWindow;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

/*
 * ***************************************************************************
 *  帮客户拍保单
 * 拍照上传保单照片
 * ***************************************************************************
 */

public class ConsumerTakePhotoActivity extends BaseActivity implements SelectPicWindow.OnItemClickListener {

    /**
     * Path given to BrokerImageUploadRequest.setUrl for the policy photo upload.
     */
    private static final String CUSTOMER_UOLOADIMG = "Customer/uploadPolicyImg";
    private TextView tvTipsOne,tvSubmitTips;    //添加保险单图片置灰提示
    private TextView tvTipsTwo;    //添加其他保险单图片置灰提示
    private RelativeLayout llPolicyCardTips1,llPolicyCardTips2; //添加保险单布局以及第二张添加保险单图片布局
    private RelativeLayout policyCardLayout1,policyCardLayout2;   //上传保险单照片布局 ,用于选择照片(第一张和第二张都有)
    private ImageView imgShowPolicyCard1, imgShowPolicyCard2;        //显示图片,点击之后大图查看
    private ImageView imgDeleteCard1, imgDeleteCard2;            //删除图片
    private TextView tvSubmit;          //提交审核

    /**
     * Slot one must be filled for an upload; slot two is sent only together with slot one.
     */
    private File mPolicyCardFile1;      //上传的保险单图片文件
    private File mPolicyCardFile2;      //上传的其它保险单图片文件
    private String mCustomNumber;
    private String mCustomName;
    /**
     * Request codes told apart in onActivityResult: 1000 for a camera capture, 1001 for a gallery
     * pick.
     */
    private static final int GET_PIC_FROM_CAMERA = 1000;
    private static final int GET_PIC_FROM_GALLERY = 1001;
    private static final int IMAGE_CROP = 1002;
    /**
     * Set in onInitData and anew in takePhoto, so each camera capture gets its own file and the
     * two slots never share one.
     */
    private String mCameraImagePath;     //拍照之后生成的图片路径
    /**
     * Picker popup whose item callbacks arrive at takePhoto and selectPhoto, because this activity
     * registers itself as its listener.
     */
    private SelectPicWindow mSelectPicWindow;
    private ConsumerBean mConsumerBean;

    /**
     * Set by the click on either upload area just before the picker opens and read by setImage
     * when the result returns, so the photo fills the slot that was tapped.
     */
    private boolean mIsSelectCardImage; //如果是true则是保险单,否则是其它保险图片
    public static final String FLAGS = "consumer_takephone";
    public static final String TODOFRAGMENT_FLAGS = "todofragment_takephone";
    /**
     * True when the "isRefresh" extra is non-empty; it makes the success dialog send the
     * "action.refreshConsumerList" broadcast.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_takephoto);
    }

    @Override
    public void onInitViews() {
        tvTipsOne = (TextView) findViewById(R.id.tv_tips_one);
        tvTipsTwo = (TextView) findViewById(R.id.tv_tips_two);
        llPolicyCardTips1 = (RelativeLayout) findViewById(R.id.tips_cardimg_layout);
        llPolicyCardTips2 = (RelativeLayout) findViewById(R.id.tips_cardimg_layout2);
        imgShowPolicyCard1 = (ImageView) findViewById(R.id.policy_cardimg);
        imgShowPolicyCard2 = (ImageView) findViewById(R.id.policy_cardimg2);
        imgDeleteCard1 = (ImageView) findViewById(R.id.policy_delete_img);
        imgDeleteCard2 = (ImageView) findViewById(R.id.policy_delete_img2);
        policyCardLayout1 = (RelativeLayout) findViewById(R.id.show_policycard_layout);
        policyCardLayout2 = (RelativeLayout) findViewById(R.id.show_policycard_layout2);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmitTips = (TextView) findViewById(R.id.tv_submit_tips);
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.upload_policycard_layout).setOnClickListener(this);
        findViewById(R.id.upload_policycard_layout2).setOnClickListener(this);
        imgShowPolicyCard1.setOnClickListener(this);
        imgShowPolicyCard2.setOnClickListener(this);
        imgDeleteCard1.setOnClickListener(this);
        imgDeleteCard2.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

    }

    @Override
    public void onInitData() {
        setTitle("帮客户拍保单", this);
        // An existing customer arrives as a ConsumerBean under "customer", and a new one as the
        // phone and name extras; uploadPolicyImg uses the bean whenever it is present.
        mConsumerBean = (ConsumerBean) this.getIntent().getSerializableExtra("customer");

        //"保险合同"加粗
        SpannableString ss = new SpannableString("添加保险合同中保险单照片");
        // Indices 2 (inclusive) to 6 (exclusive) cover the four characters after the leading two
        // in both tip strings.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 2, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTipsOne.setText(ss);

        SpannableString ss2 = new SpannableString("添加保险合同中其他保险单照片");
        ss2.setSpan(new StyleSpan(Typeface.BOLD), 2, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTipsTwo.setText(ss2);

        mCustomNumber = this.getIntent().getStringExtra("consumer_phone");
        mCustomName = this.getIntent().getStringExtra("consumer_name");
        mCameraImagePath = FileUtils.getImagePath();
        mSelectPicWindow = new SelectPicWindow(this);
        mSelectPicWindow.setOnItemClickListener(this);
        // Submit stays disabled until a photo fills one of the slots.
        tvSubmit.setEnabled(false);

        String isRefreshStr = this.getIntent().getStringExtra("isRefresh");
        // Only the extra's presence matters: any non-empty value, such as REFRESH_CONSUMER_LIST,
        // turns the refresh on.
        if(!TextUtils.isEmpty(isRefreshStr)){
            isRefresh = true;
        }else{
            isRefresh = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.upload_policycard_layout:   //click上传保险单图片布局, 跳出选择拍照或者选择照片对话框
                UserClickUtils.click(ConsumerTakePhotoActivity.this, "B0303");
                mIsSelectCardImage = true;
                mSelectPicWindow.show();
                break;
            case R.id.policy_cardimg:                //显示 保险合同图片
                Intent intent = new Intent(ConsumerTakePhotoActivity.this, PictureShowActivity.class);
                // Sends the slot's file path to the full-size viewer under "filePath".
                intent.putExtra("filePath", mPolicyCardFile1.getPath());
                startActivity(intent);
                break;
            case R.id.policy_delete_img:             //删除 保险合同图片
                // Deleting slot one restores its placeholder and re-enables its picker. The second
                // upload area is hidden only when slot two is empty too, so a kept second photo
                // stays on screen.
                llPolicyCardTips1.setVisibility(View.VISIBLE);
                policyCardLayout1.setVisibility(View.GONE);
                findViewById(R.id.upload_policycard_layout).setEnabled(true);
                mPolicyCardFile1 = null;

                //去掉第一个删除图片同时去掉第二个的布局
                if(mPolicyCardFile2 == null){
                    findViewById(R.id.upload_policycard_layout2).setVisibility(View.GONE);
                    tvSubmitTips.setVisibility(View.GONE);
                }
                submitBackgroundShow();
                break;
            case R.id.upload_policycard_layout2:        //click上传其它图片布局, 跳出选择拍照或者选择照片对话框
                UserClickUtils.click(ConsumerTakePhotoActivity.this, "B0303");
                mIsSelectCardImage = false;
                mSelectPicWindow.show();
                break;
            case R.id.policy_cardimg2:                  //click 显示 保险单图片2
                Intent intent2 = new Intent(ConsumerTakePhotoActivity.this, PictureShowActivity.class);
                intent2.putExtra("filePath", mPolicyCardFile2.getAbsolutePath());
                startActivity(intent2);
                break;
            case R.id.policy_delete_img2:              //click 删除 保险单图片2
                // Deleting slot two shows the submit tip again if slot one is kept; if slot one is
                // empty as well, the second area is hidden and the screen is back to one slot.
                llPolicyCardTips2.setVisibility(View.VISIBLE);
                policyCardLayout2.setVisibility(View.GONE);
                findViewById(R.id.upload_policycard_layout2).setEnabled(true);
                mPolicyCardFile2 = null;

                //第一张图片还在时重新显示提交提示
                if(mPolicyCardFile1 != null && mPolicyCardFile2 == null){
                    tvSubmitTips.setVisibility(View.VISIBLE);
                }
                //如果第一张图片没有的话则
                if(mPolicyCardFile1 == null){
                    findViewById(R.id.upload_policycard_layout2).setVisibility(View.GONE);   //将下面的一个隐藏掉
                }

                submitBackgroundShow();
                break;
            case R.id.tv_submit:                       //click 提交审核
                UserClickUtils.click(ConsumerTakePhotoActivity.this, "B0306");
                uploadPolicyImg();
                break;
            default:
                break;
        }
    }


    /**
     * 提交照片给api接口
     */
    public void uploadPolicyImg() {
        // Checked in order: both slots empty gives an empty-policy message, and slot two alone
        // asks for slot one first, so no upload starts without slot one.
        if (mPolicyCardFile1 == null && mPolicyCardFile2== null) {
            t("保险合同中保险单不能为空");
            return;
        }

        //只上传了其他保险单照片,没有上传保险单照片
        if(mPolicyCardFile1 == null && mPolicyCardFile2 != null){
            t("请先上传保险合同中保险单照片");
            return;
        }

        BrokerImageUploadRequest imageUploadRequest = new BrokerImageUploadRequest(this) {
            @Override
            protected void networkErrorCallback() {
                // With no network neither listener method runs, so the error is handled here.
                handleError(-1);
            }
        };
        // With a bean, Cuid, Cname and Cmobile come from it. Otherwise Cmobile must come from the
        // extras and Cname is added only if it is non-empty; with neither a bean nor a number the
        // upload stops with a message.
        if (mConsumerBean != null) {
            imageUploadRequest.addParams("Cuid", mConsumerBean.Uid);
            imageUploadRequest.addParams("Cname", mConsumerBean.CName);
            imageUploadRequest.addParams("Cmobile", mConsumerBean.Mobile);
        } else {
            if (!TextUtils.isEmpty(mCustomNumber)) {
                imageUploadRequest.addParams("Cmobile", mCustomNumber);
                if(!TextUtils.isEmpty(mCustomName)) {      //输入信息中没有名字
                    imageUploadRequest.addParams("Cname", mCustomName);
                }
            } else {
                t("无法获取客户手机号");
                return;
            }
        }
        imageUploadRequest.addParams("isNotice","0");
        // Images are added in slot order: slot one alone sends one image, and both slots send two
        // with slot one first.
        if (mPolicyCardFile1 != null) {     //添加第一张图片
            imageUploadRequest.addImage(new FileWrpper(mPolicyCardFile1));
        }
        if(mPolicyCardFile1 != null && mPolicyCardFile2 != null){    //添加第二张图片
            imageUploadRequest.addImage(new FileWrpper(mPolicyCardFile2));
        }
        imageUploadRequest.setUrl(CUSTOMER_UOLOADIMG).setMsg("上传中...");
        imageUploadRequest.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(-1);
            }
        });
        //这里需要 当提交成功之后弹出一个对话框,提示客户操作成功,需要等待通知
        setSubmitEnabled(false);
        // Submit was disabled just above so a second tap cannot start another upload. Both
        // onSucceed and handleError (also reached with no network) turn it back on.
        imageUploadRequest.setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String msg) {
                v("提交成功");
                // The dialog's cancel button is hidden, so onDone is the only way on, and onCancel
                // does nothing.
                final CommonDialogView tipsDialog = new CommonDialogView(ConsumerTakePhotoActivity.this);
                tipsDialog.setCallback(new CommonDialogView.OnCallback() {

                    @Override
                    public void onDone() {
                        tipsDialog.dismiss();
                        if(isRefresh){
                            Intent intent = new Intent();
                            intent.setAction("action.refreshConsumerList");
                            sendBroadcast(intent);
                        }
                        // RESULT_OK lets ConsumerTakePhoneActivity, which started this screen for
                        // result, finish itself. The loop then pops and finishes activities until
                        // one is left on ActivityStack, e.g. a stack of four finishes three.
                        ConsumerTakePhotoActivity.this.setResult(RESULT_OK,new Intent());
                        while (ActivityStack.getStack().size() > 1) {
                            Activity activity = ActivityStack.getStack().pop();
                            activity.finish();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                tipsDialog.setContentText("上传成功！\n我们将尽快为您进行审核");
                tipsDialog.setCancelVisibility(View.GONE);
                setSubmitEnabled(true);
            }

            @Override
            public void onFailed(int errorCode) {
                // Server error codes are turned into messages by handleError.
                handleError(errorCode);

            }
        });
        imageUploadRequest.request();
    }


    /**
     * Re-enables submit first so the user can retry. -1 is the code passed for Volley transport
     * errors and for no network.
     */
    private void handleError(int errorCode) {
        setSubmitEnabled(true);
        String msg = null;
        // Maps -1 and the server codes 10001, 10002, 10003, 10015 and 20001 to user messages; any
        // other code leaves msg as null.
        switch (errorCode) {
            case -1:
                msg = "网络异常，请稍后重试";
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
            case 20001:
                msg = "未知客户";
                break;

        }
        t(msg);
    }

    /*******************************************************
     * ---------------------拍照ST-----------------------------
     * *******************************************************
     */
    @Override
    public void takePhoto() {
        mCameraImagePath = FileUtils.getImagePath();
        // EXTRA_OUTPUT makes the camera write the full image to this file, which is why the result
        // is read from mCameraImagePath and not from the returned intent.
        Uri pathUri = Uri.fromFile(new File(mCameraImagePath));
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
        startActivityForResult(intent, GET_PIC_FROM_CAMERA);
    }

    @Override
    public void selectPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GET_PIC_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Camera apps given EXTRA_OUTPUT may return a null intent, so the camera case is
            // handled both here and in the switch; a gallery result without an intent is ignored.
            if (data == null) {
                if (requestCode == GET_PIC_FROM_CAMERA) {
                    File f1 = new File(mCameraImagePath);
                    setImage(f1);
                }

            } else {
                switch (requestCode) {
                    case GET_PIC_FROM_CAMERA: //从相机中获取照片返回
                        File f1 = new File(mCameraImagePath);
                        setImage(f1);
                        break;
                    case GET_PIC_FROM_GALLERY: //从相册中获取照片返回
                        Uri selectedImageUri = data.getData();
                        // The gallery returns a content URI, and FileUtils.getRealFilePath turns
                        // it into a file path so that both sources reach setImage as a File.
                        String selImagePath = FileUtils.getRealFilePath(ConsumerTakePhotoActivity.this, selectedImageUri);
                        File f2 = new File(selImagePath);
                        setImage(f2);
                        break;
                }
            }
        }
    }

    /**
     * Filling slot one also shows the submit tip and the second upload area, while filling slot
     * two hides the tip. Each slot's picker is disabled while it holds a photo, so the photo must
     * be deleted before it can be replaced.
     */
    public void setImage(File file) {
        if (mIsSelectCardImage) {
            llPolicyCardTips1.setVisibility(View.GONE);
            policyCardLayout1.setVisibility(View.VISIBLE);
            findViewById(R.id.upload_policycard_layout).setEnabled(false);
            mPolicyCardFile1 = file;
            AndroidUtils.loadBitmap(imgShowPolicyCard1, file.getPath());

            //将第一个上传保险单图片显示
            tvSubmitTips.setVisibility(View.VISIBLE);
            //将另一个图片上传显示
            findViewById(R.id.upload_policycard_layout2).setVisibility(View.VISIBLE);
        } else {
            llPolicyCardTips2.setVisibility(View.GONE);
            policyCardLayout2.setVisibility(View.VISIBLE);
            findViewById(R.id.upload_policycard_layout2).setEnabled(false);
            mPolicyCardFile2 = file;
            AndroidUtils.loadBitmap(imgShowPolicyCard2, file.getAbsolutePath());

            tvSubmitTips.setVisibility(View.GONE);
        }


        submitBackgroundShow();
    }


    /**
     * 提交按钮背景展示管理
     */
    public void submitBackgroundShow() {
        // Submit is enabled when either slot holds a file, even though uploadPolicyImg still
        // rejects slot two on its own.
        if (mPolicyCardFile1 == null  && mPolicyCardFile2 == null) {    //如果没有上传 。。 则就未激活状态,不可点击
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);   //如果上传了
        }
    }

    /**
     * 设置点击按钮禁用以及对应的背景
     */
    public void setSubmitEnabled(boolean enabled) {
        // The background and the enabled state always change together, so the button's look
        // matches whether it can be tapped.
        if (enabled) {
            tvSubmit.setBackgroundResource(R.drawable.corner_themecolor_no_stroke);
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setBackgroundResource(R.drawable.corner_gray);
            tvSubmit.setEnabled(false);
        }

    }
}
