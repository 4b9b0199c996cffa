/*
 * Collects a customer's name and mobile number, typed in or picked from the device contacts, and
 * hands them to the policy photo screen. Both input fields feed backgroundChange, which keeps the
 * Next button in step with the current input. A contact pick goes through ACTION_PICK and
 * onActivityResult: the name is filled from the contact row, then the number is looked up in the
 * phone data table by contact id. The photo screen is started for result, and a RESULT_OK from it
 * finishes this screen too, so the user does not land back on number entry after an upload.
 */
package cn.zalsazo.maibaoxian.main.consumer.services;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.ClearableEditText;

/**
 * ***************************************************************************************
 * 访问通讯录, 新增客户资料
 * <p/>
 * 录入客户手机号, 跳转到拍保单界面
 * ****************************************************************************************
 */

public class ConsumerTakePhoneActivity extends BaseActivity {

    /**
     * Request codes told apart in onActivityResult: 100 is the contact picker and 101 the photo
     * screen.
     */
    private static final int REQUEST_GET_CONTACT = 100;
    private static final int REQUEST_TAKE_PHOTO = 101;
    private TextView tvAccessContact;     //点击去访问通讯录
    private ClearableEditText etConsumerPhone, etConsumerName;
    private TextView tvNext;              //下一步 （照相的activity）

    /**
     * Sent as the "isRefresh" extra; the photo screen only checks that the value is non-empty, and
     * if so broadcasts a list refresh after a successful upload.
     */
    public static final String REFRESH_CONSUMER_LIST = "refresh_consumer_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_takephone);
    }

    @Override
    public void onInitViews() {
        tvAccessContact = (TextView) findViewById(R.id.tv_get_contact);
        tvNext = (TextView) findViewById(R.id.tv_next);
        etConsumerName = (ClearableEditText) findViewById(R.id.consumer_name_et);
        etConsumerPhone = (ClearableEditText) findViewById(R.id.consumer_phone_et);
    }

    @Override
    public void onInitListeners() {
        tvAccessContact.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // Each watcher re-checks both fields, so an edit in either one can turn Next on or off.
        etConsumerPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                backgroundChange();
            }
        });

        etConsumerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                backgroundChange();
            }
        });
    }

    /**
     * Next is enabled with the theme background only when the number passes Utils.isMobileNO and
     * the name is non-empty; otherwise it is greyed and disabled. For example, a valid number with
     * an empty name leaves Next disabled.
     */
    public void backgroundChange(){
        String phoneNum = etConsumerPhone.getText().toString();
        String name = etConsumerName.getText().toString();
        if(Utils.isMobileNO(phoneNum) && !Utils.isEmpty(name)){
            if(Utils.isMobileNO(phoneNum)){
                tvNext.setBackgroundResource(R.drawable.theme_color_bg);
                tvNext.setEnabled(true);
            }
        }else{
            tvNext.setBackgroundResource(R.drawable.corner_gray);
            tvNext.setEnabled(false);
        }
    }


    @Override
    public void onInitData() {
        //设置头部
        setTitle("帮客户拍保单", this);
        // Next starts disabled; only backgroundChange turns it on, once both fields hold
        // acceptable values.
        tvNext.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.tv_get_contact:  //打开通讯录选择联系人
                UserClickUtils.click(ConsumerTakePhoneActivity.this,"B0202");
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_GET_CONTACT);
                break;
            case R.id.tv_next:    //跳转到拍保单界面
                UserClickUtils.click(ConsumerTakePhoneActivity.this,"B0203");
                String number = etConsumerPhone.getText().toString();
                // A failing number longer than 11 characters gets a hint to remove special
                // characters, and any other failing number gets a plain error.
                if(!Utils.isMobileNO(number)){
                    if(number.length() > 11){
                        t("请将号码中的特殊字符删除");
                    }else{
                        t("手机号错误");
                    }
                }else{
                    intent = new Intent(this, ConsumerTakePhotoActivity.class);    //点击下一步  之后跳转到选择照片界面
                    // These keys are the ones ConsumerTakePhotoActivity reads in onInitData.
                    intent.putExtra("consumer_phone", etConsumerPhone.getText().toString());
                    intent.putExtra("consumer_name", etConsumerName.getText().toString());
                    intent.putExtra("isRefresh", REFRESH_CONSUMER_LIST);
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a photo screen closed without success changes nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode==REQUEST_GET_CONTACT) {

                // The picked URI names one contact row; with a null projection the query returns
                // all of its columns.
                Uri contactData = data.getData();

                Cursor c = this.getContentResolver().query(contactData,
                        null, null, null, null);

                // A null or empty cursor is treated as missing contacts permission, and the user
                // is told to grant it.
                if (c != null && c.getCount() > 0) {

                    int nameIndex = c.getColumnIndex("display_name");
                    // The contact's _id is read here and used below as CONTACT_ID to find its
                    // numbers.
                    int phoneIndex = c.getColumnIndex("_id");

                    c.moveToFirst();
                    //查询名字
                    if (!c.isNull(nameIndex)) {
                        etConsumerName.setText(c.getString(nameIndex));
                    }

                    //查询手机号
                    String contractID = "";
                    if (!c.isNull(phoneIndex)) {
                        contractID = c.getString(phoneIndex);
                    }

                    if (TextUtils.isEmpty(contractID)) {
                        t("无法获取联系人手机号");
                    } else {
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                + " = " + contractID,
                                null,
                                null);
                        // Each phone row overwrites the field, so a contact with several numbers
                        // ends with the last row's number. Spaces and dashes are stripped, e.g.
                        // "138-0000 0000" becomes "13800000000".
                        while (phones.moveToNext()) {
                            // For phone rows the "data1" column is the one Phone.NUMBER names,
                            // which holds the number.
                            String number = phones.getString(phones
                                    .getColumnIndex("data1"));
                            number = number.replaceAll(" ", "");
                            number = number.replaceAll("-", "");
                            etConsumerPhone.setText(number);
                        }
                        phones.close();
                    }
                } else {
                    t("未得到读取联系人权限,请到“权限管理”打开权限");
                }
                // The contact cursor is closed whether or not it had rows.
                if (c != null) {
                    c.close();
                }
            }else if(requestCode==REQUEST_TAKE_PHOTO){
                // RESULT_OK from the photo screen means the upload succeeded, so this screen
                // closes as well.
                this.finish();
            }
        }
    }

    /**
     * The colour span and the size span (in dip) both cover start up to end (exclusive).
     */
    public SpannableString convertString(String srcStr, int color, int textSize, int start, int end) {
        // Example: convertString("abcd", color, 16, 1, 3) colours "bc" and sizes it at 16dip,
        // leaving "a" and "d" as they were.
        SpannableString ss = new SpannableString(srcStr);
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(bigSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


}
