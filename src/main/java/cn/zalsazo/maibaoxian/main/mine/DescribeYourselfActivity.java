/*
 * Lets the user edit their profile introduction. The text from the "describe" extra is loaded into
 * a box limited to 100 characters, and on confirm it is sent to user/editInfo with type
 * "describe". When the server accepts it, the cached login info takes the new text and the text
 * goes back to the caller in the "info" extra before the screen closes. Failures show a message
 * chosen from the error code and keep the screen open.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

/**
 * 描述自己
 */
public class DescribeYourselfActivity extends BaseActivity {

    private EditText editText;
    private TextView tvOk;
    /**
     * Same endpoint the company screen uses; the "type" parameter picks which field changes.
     */
    private static final String EDIT_INFO = "user/editInfo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_describe_yourself);
    }


    @Override
    public void onInitViews() {
        editText = (EditText) findViewById(R.id.et_contents);
        tvOk = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    public void onInitListeners() {
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("修改简介", this);
        String describeInfo = getIntent().getStringExtra("describe");
        // The hint text itself may arrive as the value; it is shown as an empty box rather than as
        // content.
        if (TextUtils.equals("请输入个人简介", describeInfo)) {
            editText.setText("");
        } else {
            editText.setText(describeInfo);
        }
        // Puts the cursor after the loaded text so typing continues at its end.
        editText.setSelection(editText.length());
        // Set after the text is loaded, so it caps further edits at 100 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_ok:
                editUserInfo();
                break;
        }
    }

    /**
     * 修改个人简介信息
     */
    public void editUserInfo() {
        // Only zero-length text is refused; text made only of spaces passes and is sent.
        if (TextUtils.isEmpty(editText.getText().toString())){
            t("简介内容不能为空");
        }else {
            // Captured once so the success callback stores the same text that was sent.
            final String describeValue = editText.getText().toString();
            new BrokerJsonRequest(this)
                    .setUrl(EDIT_INFO)
                    .addParams("type", "describe")
                    .addParams("value", editText.getText().toString())
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSucceed(String string) {
                            v("修改成功");
                            // Reads the cached login JSON, replaces the introduction and saves it
                            // back under "login_info", so the profile shows the new text without
                            // another request.
                            String userInfoStr = LruCacheHelper.getInstance().get("login_info");
                            LoginBean loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
                            LoginBean.UserInfo userInfo = loginBean.data;
                            // The text is taken from what was sent, not read from the editor
                            // again when the reply arrives.
                            userInfo.describe = describeValue;

                            String loginJson = getJsonData(loginBean);
                            LruCacheHelper.getInstance().save("login_info", loginJson);

                            Intent intent = new Intent();
                            intent.putExtra("info", userInfo.describe);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            String errorMsg = "修改失败";
                            // Codes not in this switch keep the generic "修改失败" message.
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

                                case 10014:
                                    errorMsg = "参数错误（type错误）";
                                    break;
                            }
                            t(errorMsg);
                        }
                    })
                    .request();
        }
    }


    /**
     * Uses a new Gson on each call to turn the updated login bean back into the text cached under
     * "login_info".
     */
    public String getJsonData(LoginBean loginBean) {
        Gson gson = new Gson();
        return gson.toJson(loginBean);
    }
}
