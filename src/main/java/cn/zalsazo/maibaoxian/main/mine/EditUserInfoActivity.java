/*
 * Lets the user edit one profile field, chosen by the launching intent, then sends it to the
 * server and hands the saved value back. initIntent runs from onInitViews. It maps the intent's
 * screen code to a title, a hint, an input type and the server-side type string, and prefills the
 * field; onInitData then shows that title. On click, editUserInfo posts type and value to
 * user/editInfo. On success, dealResult takes the saved value from the response's data object and
 * returns it as modify_response with RESULT_OK; for the ID card it also rewrites the cached login
 * info.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.Constans;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.ClearableEditText;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class EditUserInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
    }
    private TextView mUpdate;
    /**
     * One endpoint serves every field; the server tells them apart only by the type parameter.
     */
    private static final String EDIT_USERINFO = "user/editInfo";
    private ClearableEditText edit;
    private TextView tvTitle;
    private String title;
    /**
     * Current value from the previous screen, used to prefill the field unless it is the
     * placeholder 未填写 or an input prompt.
     */
    private String params;
    /**
     * Set only inside initIntent's switch, so it stays null when the intent's code matches no
     * case.
     */
    private String modifyType;
    /**
     * type holds the screen code from the intent, one of the Constans.INTENT_MODIFY_* codes.
     * dealResult switches on it, while modifyType is the value the server receives as "type".
     */
    private int type;
    @Override
    public void onInitViews() {
        tvTitle = (TextView) findViewById(R.id.modify_title);
        edit = (ClearableEditText) findViewById(R.id.et_modify);
        mUpdate = (TextView) findViewById(R.id.update_userinfo);
        // initIntent has to run after the views are found, because it writes hints, input types
        // and text into edit.
        initIntent();
    }
    @Override
    public void onInitListeners() {
        mUpdate.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // title is filled by initIntent inside onInitViews, so this needs onInitViews to have run
        // first; the label gets a full-width colon, e.g. 姓名 becomes 姓名：.
        setTitle(title,this);
        tvTitle.setText(title + "：");
    }
    private int uid;
    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            // Falls back to 0 when the intent carries no modify code.
            type = intent.getIntExtra(Constans.INTENT_MODIFY,0);
            params = intent.getStringExtra(Constans.INTENT_PARAMS);
            switch (type){
                case Constans.INTENT_MODIFY_USER_NAME:
                    title = "姓名";
                    modifyType = "name";
                    edit.setHint("请输入姓名");
                    // Prefills only real values: 未填写, or any text containing 请输入 (a prompt),
                    // leaves the field empty so its hint shows. For example, 请输入手机号码 is not copied
                    // in. Every case below repeats this check.
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_USER_PHONE:
                    title = "手机号";
                    modifyType = "showTel";
                    edit.setHint("请输入手机号码");
                    // Number input gives a keypad suited to the digits; the phone format itself is
                    // checked in editUserInfo before sending.
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_COMPANCY_LOCATION:
                    title = "地址";
                    edit.setHint("请输入公司地址");
                    modifyType = "companyAddress";
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_QQ:
                    title = "QQ";
                    edit.setHint("请输入QQ号");
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    modifyType = "qq";
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_WX:
                    title = "微信";
                    edit.setHint("请输入微信号");
                    modifyType = "wx";
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_MY_POSITION:
                    title = "我的职位";
                    edit.setHint("请填写职位");
                    modifyType = "position";
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_USER_COMPANCY:
                    title = "公司";
                    // Sent as-is as the type parameter. dealResult has no case for
                    // INTENT_MODIFY_USER_COMPANCY, so no modify_response value goes back to the
                    // caller for the company.
                    modifyType = "company";
                    edit.setHint("请输入公司名");
                    if(!"未填写".equals(params) && !params.contains("请输入")){
                        edit.setText(params);
                    }
                    break;
                case Constans.INTENT_MODIFY_USER_IDCARD: //身份证号可能为空
                    title = "身份证";
                    edit.setHint("请输入身份证");
                    modifyType = "card";
                    // An empty ID card value skips the prefill checks and keeps the hint set just
                    // above.
                    if(TextUtils.isEmpty(params)){
                        edit.setHint("请输入身份证");
                    }else{
                        if(!"未填写".equals(params) && !params.contains("请输入")){
                            edit.setText(params);
                        }
                    }
                    break;
            }
            // Puts the cursor at the end of the trimmed text, e.g. a prefilled 张三 places it at 2,
            // and with no prefill it is 0.
            edit.setSelection(edit.getText().toString().trim().length());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.update_userinfo:
                editUserInfo();
                break;
        }
    }

    public void editUserInfo(){
        //type 是:
//        (1)name 姓名；   (2)showTel 联系方式；   (3)companyAddress 公司地址 ；
//        (4)qq  qq；   (5)wx  微信；    (6)position 公司职位；   (7)company 公司；   (8)card 身份证
        if(modifyType.equals("showTel") && !Utils.isMobileNO(edit.getText().toString())){
            t("手机号格式不正确");
            return;
        }
        new BrokerJsonRequest(this)
                .setUrl(EDIT_USERINFO)
                .addParams("type",modifyType)
                .addParams("value",edit.getText().toString())
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String response) {
                        v("修改成功");
                            // dealResult builds and sets the result for the caller, so it has to
                            // run before the activity closes.
                            dealResult(response);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Codes not listed here keep the generic failure message.
                        String errorMsg = "修改失败";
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
                            case 10021:
                                errorMsg = "公司职位，控制在1到10位汉字";
                                break;
                            case 10022:
                                errorMsg = "公司职位包含敏感关键字";
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }

    /**
     * 根据type解析修改结果并返回给上一页面
     */
    private void dealResult(String result) {
        Intent intent = new Intent();
        switch (type){
            case Constans.INTENT_MODIFY_USER_NAME:  //修改姓名
                // The name is sent under type name but read back under CName; each case reads its
                // own key from the response data, and a missing key gives an empty string from
                // parseValue.
                intent.putExtra("modify_response",parseValue(result,"CName"));
                break;
            case Constans.INTENT_MODIFY_USER_PHONE: //修改电话
                intent.putExtra("modify_response",parseValue(result,"showTel"));
                break;
            case Constans.INTENT_MODIFY_COMPANCY_LOCATION: //修改地址
                intent.putExtra("modify_response",parseValue(result,"companyAddress"));
                break;
            case Constans.INTENT_MODIFY_QQ:  //修改QQ
                intent.putExtra("modify_response",parseValue(result,"qq"));
                break;
            case Constans.INTENT_MODIFY_WX:  //修改wx
                intent.putExtra("modify_response",parseValue(result,"wx"));
                break;
            case Constans.INTENT_MODIFY_MY_POSITION: //修改职务
                intent.putExtra("modify_response",parseValue(result,"position"));
                break;
            case Constans.INTENT_MODIFY_USER_IDCARD: //修改身份证，同时更新本地登录信息
                intent.putExtra("modify_response",parseValue(result,"IDCard"));
                // The cached login JSON is read, patched and written back, so later reads of
                // login_info see the new card details; when nothing is cached, a fresh LoginBean
                // is used.
                String userInfoStr = LruCacheHelper.getInstance().get("login_info");
                LoginBean loginBean;
                if (!TextUtils.isEmpty(userInfoStr)) {
                    loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
                } else {
                    loginBean = new LoginBean();
                }
                LoginBean.UserInfo userInfo = loginBean.data;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sex, age and birth date come from the same response data as the card number, so
                // all four cached fields are taken from one reply.
                JSONObject data = JsonUtil.getObject(jsonObject, "data");
                userInfo.Sexy = JsonUtil.getValue(data, "Sexy");
                userInfo.IDCard = JsonUtil.getValue(data, "IDCard");
                userInfo.Age = JsonUtil.getValue(data, "Age");
                userInfo.BirthDate = JsonUtil.getValue(data, "BirthDate");
                LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                break;
        }
        // RESULT_OK is set for every type, even when parseValue returned an empty string.
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Returns data[params] from a JSON string as text, or an empty string when the JSON cannot be
     * parsed, has no data object or lacks the key; every such failure is caught and printed. The
     * parameter shadows the params field.
     */
    public String parseValue(String json,String params){
        String param = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.getJSONObject("data");
            param = data.getString(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }
}
