/*
 * Collects a new customer's details on a form, submits them through CustomerManager, and then
 * waits for the outcome on EventBus. The area field opens a SwitchAddressWindow; the chosen
 * province and city are kept in mProvince and mCity and shown as text. The contact button opens
 * the system contact picker, and onActivityResult copies the chosen contact's name and phone
 * number into the form. The OK button checks the name and phone before commit builds a
 * ConsumerBean from every field. onCustomerEvent turns the add result's status into a toast and
 * closes the screen on success, and registration with EventBus in onCreate is paired with
 * unregistration in onDestroy.
 */
package cn.zalsazo.maibaoxian.main.consumer.add;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.view.ClearableEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新增客户
 *
 */
public class AddConsumerActivity extends BaseActivity {

    public static final String ADD_CONSUMER = "Customer/addCustomer";

    /**
     * Request code that ties the contact picker's result back to this screen in onActivityResult.
     */
    private static final int REQUEST_GET_CONTACT = 100;

    private ClearableEditText mNameEt;
    private ClearableEditText mPhoneEt;
    private ClearableEditText mCardNumberEt;
    private ClearableEditText mAddressEt;
    private ClearableEditText mEmailEt;
    private ClearableEditText mRemarkEt;

    /**
     * Shows the chosen area as text only; the values sent in commit are mProvince and mCity, which
     * stay null until a selection is made, so a customer can be submitted without them.
     */
    private TextView mAreaEt;
    private String mProvince;
    private String mCity;

    private SwitchAddressWindow mSwitchAddressWindow;

    private TextView tvOk;
    private TextView mTvGetContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_consumer);
        // Registered for the whole life of the activity so the add result can arrive after commit
        // has returned; onDestroy must unregister to match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInitViews() {
        mNameEt = (ClearableEditText) findViewById(R.id.consumer_name_et);
        mPhoneEt = (ClearableEditText) findViewById(R.id.consumer_phone_et);
        mCardNumberEt = (ClearableEditText) findViewById(R.id.consumer_idcard_et);
        mAreaEt = (TextView) findViewById(R.id.consumer_area_et);
        mAddressEt = (ClearableEditText) findViewById(R.id.consumer_address_et);
        mEmailEt = (ClearableEditText) findViewById(R.id.consumer_email_et);
        mRemarkEt = (ClearableEditText) findViewById(R.id.consumer_remark_et);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        mTvGetContact = (TextView) findViewById(R.id.tv_get_contact);
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.consumer_area_et).setOnClickListener(this);
        mNameEt.setOnClickListener(this);
        mPhoneEt.setOnClickListener(this);
        mCardNumberEt.setOnClickListener(this);
        mAddressEt.setOnClickListener(this);
        mEmailEt.setOnClickListener(this);
        mRemarkEt.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        mTvGetContact.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("添加客户", this);
        // The popup is created only here, so the area click in onClick relies on this having run
        // first.
        mSwitchAddressWindow = new SwitchAddressWindow(this);
        mSwitchAddressWindow.setOnCitySelectedListener(new SwitchAddressWindow.OnCitySelectedListener() {
            @Override
            public void onSelected(String province, String city) {
                mProvince = province;
                mCity = city;
                String area;
                // Equal province and city names mark a city-level region: "北京"/"北京" becomes "北京市",
                // while "浙江"/"杭州" becomes "浙江省杭州市".
                if (TextUtils.equals(province, city))
                    area = String.format("%s市", city);
                else
                    area = String.format("%s省%s市", province, city);
                mAreaEt.setText(area);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                // The keyboard is hidden before leaving the screen or opening the popup so it does
                // not stay over the next view.
                hideKeyboard();
                finish();
                break;
            case R.id.consumer_area_et:
                hideKeyboard();
                mSwitchAddressWindow.show(getWindow().getDecorView());
                break;
            case R.id.tv_get_contact:
                // Picks one contact, whose row URI comes back in onActivityResult under
                // REQUEST_GET_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_GET_CONTACT);
                break;
            case R.id.tv_ok:
                UserClickUtils.click(this, "B0101");
                // Only name and phone are required here. They are checked in that order, so the
                // name message wins when both are empty, and the format of every field is left to
                // the server's status codes.
                if (TextUtils.isEmpty(mNameEt.getText().toString())) {
                    t("姓名不能为空");
                } else if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                    t("手机号不能为空");
                } else {
                    commit();
                }
                break;
        }
    }

    /**
     * Receives the outcome of CustomerManager.addCustomer on the main thread. Only events of type
     * kCustomerAdd are handled here; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent event) {
        if (event.getType() == CustomerEvent.kCustomerAdd) {
            String msg;
            // Status 1 is success and -1 is a network failure; the other listed codes map to field
            // or account errors, and any unlisted code is shown raw, so 99 shows as "错误码：99".
            switch (event.getStatus()) {
                case 1:
                    msg = "添加成功";
                    break;
                case 20002:
                    msg = "姓名错误 2 到7位汉字";
                    break;
                case 10020:
                    msg = "手机号错误";
                    break;
                case 10016:
                    msg = "身份证错误";
                    break;
                case 10003:
                    msg = "用户未注册经纪人";
                    break;
                case 10019:
                    msg = "邮箱错误";
                    break;
                case 10021:
                    msg = "不允许添加自己";
                    break;
                case 10001:
                    msg = "客户端校验失败";
                    break;
                case 10040:
                    msg = "客户已存在";
                    break;
                case 10002:
                    msg = "登录校验失败";
                    break;
                case 10015:
                    msg = "图片上传失败";
                    break;
                case -1:
                    msg = "网络错误，请稍后重试";
                    break;
                default:
                    msg = "错误码：" + event.getStatus();
                    break;
            }
            t(msg);
            // Only success closes the screen; on any error the form stays filled so the user can
            // correct it and retry.
            if (event.getStatus() == 1) {
                hideKeyboard();
                finish();
            }
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null when the window's decor has not been created yet, and then
        // there is no window token to hide the keyboard from.
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Reads every field at submit time, so empty optional fields are sent as empty strings; the
     * result comes back later through onCustomerEvent rather than as a return value.
     */
    private void commit() {
        ConsumerBean customer = new ConsumerBean();
        customer.Mobile = mPhoneEt.getText().toString();
        customer.CName = mNameEt.getText().toString();
        customer.IDCard = mCardNumberEt.getText().toString();
        customer.City = mCity;
        customer.Province = mProvince;
        customer.Address = mAddressEt.getText().toString();
        customer.Email = mEmailEt.getText().toString();
        customer.Comment = mRemarkEt.getText().toString();

        CustomerManager.getInstance().addCustomer(customer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_CONTACT:
                    Uri contactData = data.getData();
                    Cursor managedCursor = getContentResolver().query(contactData, null, null, null, null);
                    // A null cursor or one with no rows is treated as missing contacts permission,
                    // which is what the toast in the else branch tells the user.
                    if (managedCursor != null && managedCursor.getCount() > 0) {
                        int nameColumn = managedCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int idColumn = managedCursor.getColumnIndex(ContactsContract.Contacts._ID);
                        managedCursor.moveToFirst();

                        if (!managedCursor.isNull(nameColumn)) {
                            String consumerName = managedCursor.getString(nameColumn);
                            mNameEt.setText(consumerName);
                        }
                        // The contact's _ID is the link to its rows in the phone table, so without
                        // it no number can be looked up.
                        String contactId = "";
                        if (!managedCursor.isNull(idColumn)) {
                            contactId = managedCursor.getString(idColumn);
                        }
                        // Closed before the second query so only one cursor is open at a time; the
                        // break below then leaves the switch with nothing left open.
                        managedCursor.close();
                        if (TextUtils.isEmpty(contactId)) {
                            t("无法获取联系人手机号");
                            break;
                        }
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                        // Each phone row overwrites the field, so when a contact has several
                        // numbers the last row returned is the one kept.
                        while (phones.moveToNext()) {
                            String consumerNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Spaces and hyphens are stripped so formatted numbers fit the phone
                            // field; "138-0000 0000" becomes "13800000000".
                            consumerNumber = consumerNumber.replaceAll(" ","").replaceAll("-","");
                            mPhoneEt.setText(consumerNumber);
                        }
                        phones.close();
                    } else {
                        if (managedCursor != null) {
                            managedCursor.close();
                        }
                        t("未得到读取联系人权限,请到“权限管理”打开权限");
                    }
                    break;

            }
        }
    }
}
