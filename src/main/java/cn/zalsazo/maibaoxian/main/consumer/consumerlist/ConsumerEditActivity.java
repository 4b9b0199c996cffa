/*
 * Edits one field of a customer record. onInitData reads a field code, the current value and the
 * customer bean from the launching Intent, then shows a label and pre-fills the text box. Pressing
 * the header's right text runs commit. For ID numbers commit validates the text first, then builds
 * request params holding the one field under its server key and passes them with the bean to
 * CustomerManager.editCustomer. The outcome comes back later as a CustomerEvent on the EventBus,
 * which is registered in onCreate and unregistered in onDestroy. onCustomerEvent either closes the
 * screen or shows a toast for the status code.
 */
package cn.zalsazo.maibaoxian.main.consumer.consumerlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumerEditActivity extends BaseActivity {

    public static final int EDIT_SUCCESSED = 1000;
    public static final String CONSUMER_UID = "consumer_uid";
    public static final String EDIT_RESULT = "edit_result";
    public static final String SUCCESSED_VALUE = "value";
    public static final String EDIT_CONSUMER = "Customer/editCustomerInfo";

    private TextView mLabelTv;
    private EditText mContentEt;
    private String mOldValue;
    private ConsumerBean mCustomer;
    /**
     * Field code from the "type" extra. It picks the label, whether the ID check runs, and the
     * request key.
     */
    private int mKey;

    @Override
    protected void onCreate(Bundle savedInstanceStated) {
        super.onCreate(savedInstanceStated);
        setContentView(R.layout.activity_consumer_edit);
        // Without this registration onCustomerEvent never receives the edit result. It is paired
        // with the unregister in onDestroy so a finished screen stops getting events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInitViews() {
        mLabelTv = (TextView) findViewById(R.id.consumer_edit_label_tv);
        mContentEt = (EditText) findViewById(R.id.consumer_edit_content_et);
        mLabelTv.setTextSize(15);
        mContentEt.setTextSize(15);
    }

    @Override
    public void onInitListeners() {}

    @Override
    public void onInitData() {
        setTitle("修改信息");
        setRightText("完成", this);
        Intent intent = getIntent();
        // Falls back to -1 when the Intent has no "type" extra, and getLabel then returns an empty
        // label.
        mKey = intent.getIntExtra("type",-1);
        String label = getLabel(mKey);
        mLabelTv.setText(String.format("%s：",label));
        mOldValue = intent.getStringExtra("value");
        mContentEt.setText(mOldValue);
        // Puts the cursor after the pre-filled text so typing continues at the end.
        mContentEt.setSelection(mContentEt.length());
        // The bean is not read here; commit passes it as-is to editCustomer together with the
        // params.
        mCustomer = (ConsumerBean) intent.getSerializableExtra("customer");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent event){
        // Only kCustomerEdit events are handled here, and all others are ignored. Status 1 closes the
        // screen. Every other status only shows a toast and leaves the screen open, so the user
        // can correct the value and press 完成 again.
        if (event.getType() == CustomerEvent.kCustomerEdit){
            switch (event.getStatus()){
            case 1:
                t("修改成功");
                finish();
                break;
            case 10001:
                t("客户端校验失败");
                break;
            case 10002:
                t("登录校验失败");
                break;
            case 10003:
                t("用户未注册经纪人");
                break;
            case 10014:
                t("参数错误");
                break;
            case 10015:
                t("头像上传失败");
                break;
            case 10016:
                t("身份证错误");
                break;
            case 10018:
                t("姓名错误，须2到7位汉字");
                break;
            case 10019:
                t("邮箱错误");
                break;
            case 10020:
                t("手机号错误");
                break;
            case 20001:
                t("无权限修改");
                break;
            case 20002:
                t("修改失败");
                break;
            case -1:
                t("网络错误，请稍后重试");
                break;
            default:
                t("错误码："+event.getStatus());
                break;
            }
        }
    }

    /**
     * Turns a field code into the Chinese label shown before the colon, e.g. TYPE_PHONE gives
     * "电话", displayed as "电话：".
     */
    private String getLabel(int typeKey){
        String label = "";
        // Codes without a case here, such as TYPE_AREA or -1, keep the empty label.
        switch (typeKey){
        case ConsumerInfoActivity.TYPE_ICON:
            label = "头像";
            break;
        case ConsumerInfoActivity.TYPE_NAME:
            label = "名字";
            break;
        case ConsumerInfoActivity.TYPE_PHONE:
            label = "电话";
            break;
        case ConsumerInfoActivity.TYPE_CARD_TYPE:
            label = "证件类型";
            break;
        case ConsumerInfoActivity.TYPE_CARD_NUMBER:
            label = "证件号码";
            break;
        case ConsumerInfoActivity.TYPE_ADDRESS:
            label = "详细地址";
            break;
        case ConsumerInfoActivity.TYPE_EMAIL:
            label = "电子邮箱";
            break;
        case ConsumerInfoActivity.TYPE_REMARK:
            label = "备注";
            break;
        }
        return label;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        // Only the header's right text reaches commit; onInitData registers this activity as its
        // click listener through setRightText.
        case R.id.header_right_text:
            commit();
            break;
        }
    }

    private void commit(){

        // Only the ID-number field is checked on the device. If it fails, nothing is sent.
        // Other fields go straight to the server, and its verdict arrives as a status code in
        // onCustomerEvent.
        if (mKey == ConsumerInfoActivity.TYPE_CARD_NUMBER){
            String content = mContentEt.getText().toString();
            boolean result = IDCardUtils.validateCard(content);
            if (!result){
                t("身份证格式不正确");
                return;
            }
        }
        Map<String, Object> params = getParams(mKey);
        // The call returns before the server answers. The screen stays open until onCustomerEvent
        // gets a kCustomerEdit event with status 1.
        CustomerManager.getInstance().editCustomer(mCustomer, params);
    }

    private Map<String, Object> getParams(int key){
        Map<String, Object> params = BrokerBaseRequest.buildCommonRequestParams();
        String keyStr = null;
        switch (key){
        case ConsumerInfoActivity.TYPE_NAME:
            keyStr = "CName";
            break;
        case ConsumerInfoActivity.TYPE_PHONE:
            keyStr = "Mobile";
            break;
        case ConsumerInfoActivity.TYPE_CARD_NUMBER:
            keyStr = "IDCard";
            break;
        case ConsumerInfoActivity.TYPE_ADDRESS:
            keyStr = "Address";
            break;
        case ConsumerInfoActivity.TYPE_EMAIL:
            keyStr = "Email";
            break;
        case ConsumerInfoActivity.TYPE_REMARK:
            keyStr = "Comment";
            break;
        }
        // The text goes as typed, with no trimming and no comparison against mOldValue, so an
        // unchanged value is still submitted.
        params.put(keyStr, mContentEt.getText().toString());
        return params;
    }

}
