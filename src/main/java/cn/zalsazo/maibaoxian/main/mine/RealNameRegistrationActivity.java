/*
 * Collects the user's ID card number, saves it to the profile, then asks the server whether a
 * qualification certificate is already on record for that number. The calls run in a fixed order:
 * the next button calls editUserIdcard, and only its success callback updates the cached login
 * info and then calls getCertificateInfo. If the certificate lookup returns no data object, the
 * user goes to RealNameImageActivity to upload a certificate photo. Otherwise the certificate
 * details go straight to MyBusinessCardActivity. Both branches write the card number back into the
 * cached login info under login_info and close this screen.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CertificateInfoBean;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.ClearableEditText;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRegistrationActivity extends BaseActivity {

    private ClearableEditText etIdCard;

    private TextView tvNext;
    /**
     * Parsed from the cached login_info JSON; edits go into its nested data object, and the whole
     * bean is saved back to the cache.
     */
    private LoginBean loginBean;
    /**
     * Same object as loginBean.data, so changes made through it are included whenever loginBean is
     * serialised.
     */
    private LoginBean.UserInfo userInfo;

    private final static String EDIT_USERINFO = "user/editInfo";
    private final static String USER_GETCERTIFICATEINFO = "user/getCertifiedInfo";
    private CertificateInfoBean certificateInfoBean;
    /**
     * Public extra key under which the certificate bean is passed to MyBusinessCardActivity.
     */
    public final static String CERTIFICATE_INFO = "certificateInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_registration);
    }

    @Override
    public void onInitViews() {
        etIdCard = (ClearableEditText) findViewById(R.id.et_idcard);

        tvNext = (TextView) findViewById(R.id.tv_next);
    }

    @Override
    public void onInitListeners() {
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // When nothing is cached, an empty LoginBean is used instead.
        String loginStr = LruCacheHelper.getInstance().get("login_info");
        if (!TextUtils.isEmpty(loginStr)) {
            loginBean = new Gson().fromJson(loginStr, LoginBean.class);
        } else {
            loginBean = new LoginBean();
        }
        userInfo = loginBean.data;
        // The title tells a re-verification apart from a first verification.
        if (userInfo.isRevise()) {
            setTitle("重新认证", this);
        } else {
            setTitle("实名认证", this);
        }
        if (!userInfo.Sexy.equals("2") && !TextUtils.isEmpty(userInfo.IDCard)) {
            IDCardUtils.getSexByIdCard(userInfo.IDCard);
        }
        // Pre-fills a known card number and puts the cursor at its end.
        if (!TextUtils.isEmpty(userInfo.IDCard)) {
            etIdCard.setText(userInfo.IDCard);
            etIdCard.setSelection(etIdCard.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_next:
                editUserIdcard();
                break;

            default:
                break;
        }
    }

    public void editUserIdcard() {
        // The field is sent as typed; checking the number is left to the server, which reports a
        // bad one as 10016.
        String IDCard = etIdCard.getText().toString();

        new BrokerJsonRequest(this)
                .setUrl(EDIT_USERINFO)
                .addParams("type", "card")
                .addParams("value", IDCard)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String json) {
                        v("修改成功");
                        JSONObject fObj = null;
                        try {
                            fObj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Copies the identity fields returned by the server into the cached user
                        // and saves the whole login bean before the certificate lookup starts.
                        JSONObject jObj = JsonUtil.getObject(fObj, "data");
                        userInfo.Sexy = JsonUtil.getValue(jObj, "Sexy");
                        userInfo.IDCard = JsonUtil.getValue(jObj, "IDCard");
                        userInfo.Age = JsonUtil.getValue(jObj, "Age");
                        userInfo.BirthDate = JsonUtil.getValue(jObj, "BirthDate");
                        LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                        getCertificateInfo();
                    }

                    @Override
                    public void onFailed(int code) {
                        String msg = null;
                        switch (code) {
                            case 10001:
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003:
                                msg = "该用户非经纪人";
                                break;
                            case 10005:
                                msg = "type为空";
                                break;
                            case 10014:
                                msg = "参数错误（type错误）";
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

                        }
                        t(msg);
                    }
                })
                .request();
    }

    /**
     * 获取资格证信息
     */
    public void getCertificateInfo() {

        // Reads the card from the field rather than from the edit response; an empty field stops
        // the lookup with a message.
        if (TextUtils.isEmpty(etIdCard.getText().toString())) {
            t("身份证不能为空");
            return;
        }

        // Final so the callback below can use it for the extras and for the cache update.
        final String card = etIdCard.getText().toString();
        new BrokerJsonRequest(this)
                .setUrl(USER_GETCERTIFICATEINFO)
                .addParams("card", card)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String json) {
                        v("修改成功");
                        JSONObject fObj = null;
                        try {
                            fObj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject jObj = JsonUtil.getObject(fObj, "data");
                        Intent intent;
                        // A missing data object means no certificate is on record for this card,
                        // so the user is sent to upload one.
                        if (jObj == null) {
                            intent = new Intent(RealNameRegistrationActivity.this, RealNameImageActivity.class);
                            intent.putExtra("idcard", card);
                            startActivity(intent);
                        } else {
                            // The full response is mapped onto CertificateInfoBean, whose data
                            // part carries the company and name used below.
                            certificateInfoBean = mGson.fromJson(json, CertificateInfoBean.class);
                            intent = new Intent(RealNameRegistrationActivity.this, MyBusinessCardActivity.class);
                            intent.putExtra(CERTIFICATE_INFO, certificateInfoBean);//添加Activity传输基本数据
                            intent.putExtra("type", "flags");
                            intent.putExtra("idcard", card);

                            // Derives a short company name from the text before the first 保险. For
                            // example, 甲乙保险公司 splits into 甲乙 and 公司, and 甲乙 is looked up in
                            // CompanyBean. A company of exactly 保险 splits into an empty array,
                            // which the length check skips. No extra is added when nothing
                            // matches.
                            if (!TextUtils.isEmpty(certificateInfoBean.data.company) && certificateInfoBean.data.company.contains("保险")) {
                                String[] tempArray = certificateInfoBean.data.company.split("保险");
                                if (tempArray.length > 0) {
                                    CompanyBean.Company company = CompanyBean.findCompanyMatching(tempArray[0]);
                                    if (company != null) {
                                        intent.putExtra("companyName", company.shortname);
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(certificateInfoBean.data.name)) {
                                // A name taken from the certificate overwrites the cached user's
                                // name; it is saved with the login info below.
                                userInfo.CName = certificateInfoBean.data.name;
                            }

                            startActivity(intent);
                            // The raw certificate response is cached under the key
                            // cetificate_info, spelled as it is here, after the next screen is
                            // started.
                            LruCacheHelper.getInstance().save("cetificate_info", json);

                        }
                        // Runs on both branches of a successful lookup, so the cached card number
                        // matches the one just looked up.
                        userInfo.IDCard = card;
                        LruCacheHelper.getInstance().save("login_info", mGson.toJson(loginBean));
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        String msg = null;
                        switch (code) {
                            case 10001:
                                msg = "客户端校验失败";
                                break;
                            case 10002:
                                msg = "登录校验失败";
                                break;
                            case 10003:
                                msg = "该用户非经纪人";
                                break;
                            case 10016:
                                msg = "身份证错误";
                                break;
                        }
                        t(msg);
                    }
                })
                .request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class; the shown code here starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
