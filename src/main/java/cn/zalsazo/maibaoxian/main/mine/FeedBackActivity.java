/*
 * Collects free-text feedback and posts it to user/feedback. The send button first runs a
 * click-tracking call, then sendIdea rejects empty text locally and sends the contents. On
 * success, a dialog created in onInitData, with its cancel button hidden, confirms the submission
 * and closes the activity when the user taps done. On failure, a toast maps the server's error
 * code to a message.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.view.CommonDialogView;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
    }

    private TextView tvSendIdea;
    private EditText etContents;
    private CommonDialogView tipsDialog;
    private static final String FEED_BACK = "user/feedback";

    @Override
    public void onInitViews() {
        tvSendIdea = (TextView) findViewById(R.id.tv_send_idea);
        etContents = (EditText) findViewById(R.id.et_contents);
    }

    @Override
    public void onInitListeners() {
        tvSendIdea.setOnClickListener(this);
    }


    @Override
    public void onInitData() {
        setTitle("意见反馈",this);
        // Created once here and reused for each successful send; only onSucceed shows it.
        tipsDialog = new CommonDialogView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_send_idea:
                // UserClickUtils.click runs with the code E09 before validation, so it also runs
                // for empty submissions.
                UserClickUtils.click(this,"E09");
                sendIdea();
                break;
        }
    }

    public void sendIdea(){
        // Only a completely empty field is rejected; text made only of spaces or newlines passes
        // and is sent.
        if(TextUtils.isEmpty (etContents.getText ().toString ())){
            t("内容不能为空");
            return;
        }
        new BrokerJsonRequest(this)
                .setUrl(FEED_BACK)
                .addParams("contents",etContents.getText().toString())
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String response) {
                        v("发送成功");
                        tipsDialog.show();
                        // The text is set on the dialog already on screen, and the activity stays
                        // open until the user confirms.
                        tipsDialog.setContentText("发送成功\n我们将会在3-5个工作日\n联系您，请耐心等待");
                        tipsDialog.setCancelVisibility(View.GONE);
                        tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                            @Override
                            public void onDone() {
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = "反馈失败";
                        // Codes 10021 and 10022 mean something different here than on
                        // user/editInfo, so each code is read per endpoint. Unlisted codes keep
                        // the generic failure message.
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
                            case 10021:
                                errorMsg = "内容为空";
                                break;
                            case 10022:
                                errorMsg = "反馈失败";
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }
}
