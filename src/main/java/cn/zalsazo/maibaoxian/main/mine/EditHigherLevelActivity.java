/*
 * Screen where the user enters a superior's phone number to join that person's team. onInitData
 * loads the cached login info. A tap on update runs editUserInfo, which checks the number and
 * sends it as "phone" to team/joinTeam. On success, Fid, Fids and fCName from the response's data
 * object are copied into the cached login bean, which is saved back under the same key before the
 * screen returns RESULT_OK. Failure codes are mapped to messages.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.ClearableEditText;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改上级
 */
public class EditHigherLevelActivity extends BaseActivity {

    private ClearableEditText editText;
    private TextView tvUpdate;
    private Gson mGson;
    private LoginBean loginBean;
    /**
     * Relative path given to BrokerJsonRequest.setUrl.
     */
    private static final String EDIT_HIGHERLEVEL = "team/joinTeam";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_higherlevel);
    }

    @Override
    public void onInitViews() {
        editText = (ClearableEditText) findViewById(R.id.et_modify);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
    }

    @Override
    public void onInitListeners() {
        tvUpdate.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("修改信息", this);
        mGson = new Gson();
        // The "login_info" key is shared with the success handler, which writes the updated bean
        // back.
        String result = LruCacheHelper.getInstance().get("login_info");
        // loginBean is what the success handler changes, so this must have run before a request
        // completes.
        loginBean = mGson.fromJson(result, LoginBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_update:
                editUserInfo();
                break;
        }
    }

    public void editUserInfo() {
        // An empty field gets its own message before the format check; anything that fails
        // Utils.isMobileNO falls through to the last branch.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            t("手机号不能为空");
        } else if (Utils.isMobileNO(editText.getText().toString())){
            new BrokerJsonRequest(this)
                    .setUrl(EDIT_HIGHERLEVEL)
                    .addParams("phone",editText.getText().toString())
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSucceed(String result) {

                            // The success message is shown before the response is parsed.
                            v("修改成功");
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONObject data = JsonUtil.getObject(object, "data");
                                // Only these three fields are replaced, so the rest of the cached
                                // login info stays as it was.
                                loginBean.data.Fid = JsonUtil.getValue(data, "Fid");
                                loginBean.data.Fids = JsonUtil.getValue(data, "Fids");
                                loginBean.data.fCName = JsonUtil.getValue(data, "fCName");
                                LruCacheHelper.getInstance()
                                        .save("login_info", mGson.toJson(loginBean));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This runs after the try block, so the caller gets RESULT_OK even
                            // when parsing the response throws.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailed(int codeInfo) {

                            String strFormat = null;
                            // Any code not listed here leaves strFormat null, and that null is
                            // what is passed to t.
                            switch (codeInfo) {
                                case 10001:
                                    strFormat = "客户端校验失败";
                                    break;
                                case 10002:
                                    strFormat = "登录校验失败";
                                    break;
                                case 10003:
                                    strFormat = "无效经纪人";
                                    break;
                                case 30000:
                                    strFormat = "添加失败（已存在直系组织关系";
                                    break;
                                case 30002:
                                    strFormat = "手机号错误，无此手机号关联用户";
                                    break;
                                case 30003:
                                    strFormat = "手机号关联用户非经纪人";
                                    break;
                                case 30004:
                                    strFormat = "加入组织失败";
                                    break;
                                case 30010:
                                    strFormat = "已在其团队中";
                                    break;

                            }
                            t(strFormat);
                        }
                    })
                    .request();
        }else {
            t("请输入正确的上级手机号");
        }
    }

}
