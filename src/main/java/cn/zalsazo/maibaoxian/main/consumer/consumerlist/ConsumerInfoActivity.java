/*
 * Shows one customer's details and sends edits onward. onInitData picks the mode: a ConsumerBean
 * passed as the "customer" extra is drawn by loadConsumerInfo; without one, only name, phone and
 * card come from string extras and the screen is read-only. Tapping an editable row in onClick
 * opens ConsumerEditActivity with the bean, a TYPE_ code and the current value. The region row
 * instead opens SwitchAddressWindow, whose pick goes through editCity to CustomerManager. Updates
 * arrive as CustomerEvent on the main thread, and onCustomerEvent reloads the bean by Uid and
 * redraws it.
 */
package cn.zalsazo.maibaoxian.main.consumer.consumerlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.add.SwitchAddressWindow;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.CircleImageView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumerInfoActivity extends BaseActivity {

    /**
     * Keys for string Intent extras; onInitData reads name, phone, card type and card number from
     * them when no bean is passed.
     */
    public final static String CONSUMER_NAME = "name";
    public final static String CONSUMER_PHONE = "phone";
    public final static String CONSUMER_CARD_TYPE = "cardType";
    public final static String CONSUMER_CARD_NUMBER = "cardNumber";
    public final static String CONSUMER_SEXY = "sexy";

    /**
     * Extras sent to ConsumerEditActivity: TYPE_KEY carries one of the TYPE_ codes below,
     * TYPE_VALUE the field's current text.
     */
    public final static String TYPE_KEY = "type";
    public final static String TYPE_VALUE = "value";

    /**
     * Field codes. onClick uses the same value both as the TYPE_KEY extra and as the
     * startActivityForResult request code. Card type is 103 and card number 104.
     */
    public final static int TYPE_ICON = 100;
    public final static int TYPE_NAME = 101;
    public final static int TYPE_PHONE = 102;
    public final static int TYPE_CARD_NUMBER = 104;
    public final static int TYPE_CARD_TYPE = 103;
    public final static int TYPE_AREA = 105;
    public final static int TYPE_ADDRESS = 106;
    public final static int TYPE_EMAIL = 107;
    public final static int TYPE_REMARK = 108;

    private LinearLayout llNameLayout;
    private LinearLayout llPhoneLayout;
    private LinearLayout llCardNumberLayout;
    private LinearLayout llAreaLayout;
    private LinearLayout llAddressLayout;
    private LinearLayout llEmailLayout;
    private LinearLayout llRemarkLayout;

    private TextView mNameEt;
    private TextView mPhoneEt;
    private TextView mCardTypeEt;
    private TextView mCardNumberEt;
    private TextView mAreaEt;
    private TextView mAddressEt;
    private TextView mEmailEt;
    private TextView mRemarkEt;

    private CircleImageView consumerHeadImg;

    private ConsumerBean mConsumerBean;

    private Gson mGson;

    //是否已经有编辑过了
    private boolean mCurrentEdited;
    /**
     * Built in onInitData. It is shown from the region row and hands the chosen province and city
     * to editCity.
     */
    private SwitchAddressWindow mSwitchAddressWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_info);
        // Paired with the unregister in onDestroy, so onCustomerEvent only receives events while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInitViews() {
        //头像
        consumerHeadImg = (CircleImageView) findViewById(R.id.consumer_head_img);

        //姓名等一大堆需要编辑
        mNameEt = (TextView) findViewById(R.id.tv_consumer_name);
        mPhoneEt = (TextView) findViewById(R.id.tv_consumer_phone);
        mCardTypeEt = (TextView) findViewById(R.id.tv_consumer_card_type);
        mCardNumberEt = (TextView) findViewById(R.id.tv_consumer_cardnumber);
        mAreaEt = (TextView) findViewById(R.id.tv_consumer_city);
        mAddressEt = (TextView) findViewById(R.id.tv_consumer_address);
        mEmailEt = (TextView) findViewById(R.id.tv_consumer_email);
        mRemarkEt = (TextView) findViewById(R.id.tv_consumer_remark);

        //姓名,电话,证件,区域,详细地址,邮箱,备注
        llNameLayout = (LinearLayout) findViewById(R.id.consumer_info_name_layout);
        llPhoneLayout  = (LinearLayout) findViewById(R.id.consumer_info_phone_layout);
        llCardNumberLayout = (LinearLayout) findViewById(R.id.consumer_info_card_number_layout);
        llAreaLayout = (LinearLayout) findViewById(R.id.consumer_info_area_layout);
        llAddressLayout = (LinearLayout) findViewById(R.id.consumer_info_address_layout);
        llEmailLayout = (LinearLayout) findViewById(R.id.consumer_info_email_layout);
        llRemarkLayout = (LinearLayout) findViewById(R.id.consumer_info_remark_layout);

    }

    @Override
    public void onInitListeners() {
        // Uses the layouts found in onInitViews, so it must run after them. All seven rows route
        // to this activity's onClick.
        llNameLayout.setOnClickListener(this);
        llPhoneLayout.setOnClickListener(this);
        llCardNumberLayout.setOnClickListener(this);
        llAreaLayout.setOnClickListener(this);
        llAddressLayout.setOnClickListener(this);
        llEmailLayout.setOnClickListener(this);
        llRemarkLayout.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("客户信息");


        // Starts clear so no status toast shows until editCity has sent a change.
        mCurrentEdited = false;

        mGson = new Gson();

        Intent intent = getIntent();

        // Whether this bean is null decides the whole mode below: full, editable view or a
        // reduced, read-only one.
        mConsumerBean = (ConsumerBean) intent.getSerializableExtra("customer");

        if(mConsumerBean!=null){
            loadConsumerInfo(mConsumerBean);
        }else{
            //没有客户对象时只显示传入的姓名、电话和证件信息
            String consumerName = intent.getStringExtra(CONSUMER_NAME);
            // Filled values are shown in color_333. Empty ones get the "未填写" placeholder in
            // color_999. The same pattern repeats for phone and card number.
            if(!TextUtils.isEmpty(consumerName)){
                mNameEt.setText(consumerName);
                mNameEt.setTextColor(getResources().getColor(R.color.color_333));
            }else{
                mNameEt.setText("未填写");
                mNameEt.setTextColor(getResources().getColor(R.color.color_999));
            }

            String consumerPhone = intent.getStringExtra(CONSUMER_PHONE);
            if(!TextUtils.isEmpty(consumerPhone)){
                mPhoneEt.setText(consumerPhone);
                mPhoneEt.setTextColor(getResources().getColor(R.color.color_333));
            }else{
                mPhoneEt.setText("未填写");
                mPhoneEt.setTextColor(getResources().getColor(R.color.color_999));
            }

            String cardNumber = intent.getStringExtra(CONSUMER_CARD_NUMBER);
            String sexy  = "";
            String age = "";
            if(!TextUtils.isEmpty(cardNumber)){
                // A valid ID number is masked by Utils.hideIdCard and yields sex and age.
                // Otherwise the text is shown as given, only sex is derived, and age stays "" for
                // the avatar choice.
                if(IDCardUtils.validateCard(cardNumber)){
                    mCardNumberEt.setText(Utils.hideIdCard(cardNumber));
                    sexy = IDCardUtils.getSexByIdCard(cardNumber);
                    age = IDCardUtils.getAgeByIdCard(cardNumber);
                }else{
                    mCardNumberEt.setText(cardNumber);
                    sexy = IDCardUtils.getSexFromHiddenIdCard(cardNumber);
                }
                mCardNumberEt.setTextColor(getResources().getColor(R.color.color_333));
            }else{
                mCardNumberEt.setText("未填写");
                mCardNumberEt.setTextColor(getResources().getColor(R.color.color_999));
            }

            String cardType = intent.getStringExtra(CONSUMER_CARD_TYPE);

            // Card type arrives as a numeric string; getShowCardStr turns it into a label.
            String type = getShowCardStr(cardType);
            mCardTypeEt.setText(type);

            Utils.setIconImg(sexy,age,consumerHeadImg);

            // In this mode only the name, phone and card rows stay visible.
            llAreaLayout.setVisibility(View.GONE);
            llAddressLayout.setVisibility(View.GONE);
            llEmailLayout.setVisibility(View.GONE);
            llRemarkLayout.setVisibility(View.GONE);

            mNameEt.setCompoundDrawables(null, null, null, null);
            mPhoneEt.setCompoundDrawables(null, null, null, null);
            mCardNumberEt.setCompoundDrawables(null, null, null, null);

        }

        boolean memberFlag = getIntent().getBooleanExtra("member", false);

        // Read-only when there is no bean or the "member" flag is set. Making the rows unclickable
        // keeps onClick, which reads fields of mConsumerBean, from running while it is null.
        if(mConsumerBean == null || memberFlag) {

            llNameLayout.setClickable(false);
            llPhoneLayout.setClickable(false);
            llCardNumberLayout.setClickable(false);
            llAreaLayout.setClickable(false);
            llAddressLayout.setClickable(false);
            llEmailLayout.setClickable(false);
            llRemarkLayout.setClickable(false);

            mCardTypeEt.setPadding(0, 0, 7, 0);
            mNameEt.setCompoundDrawables(null, null, null, null);
            mPhoneEt.setCompoundDrawables(null, null, null, null);
            mCardNumberEt.setCompoundDrawables(null, null, null, null);
            mAreaEt.setCompoundDrawables(null, null, null, null);
            mAddressEt.setCompoundDrawables(null, null, null, null);
            mEmailEt.setCompoundDrawables(null, null, null, null);
            mRemarkEt.setCompoundDrawables(null, null, null, null);



        }

        // The listener routes a region pick to editCity, which sends it to the server.
        mSwitchAddressWindow = new SwitchAddressWindow(this);
        mSwitchAddressWindow.setOnCitySelectedListener(new SwitchAddressWindow.OnCitySelectedListener() {
            @Override
            public void onSelected(String province, String city) {
                //编辑区域
                editCity(province,city);

            }
        });

    }

    /**
     * Parses cardType with Utils.String2Int and maps codes 0 to 6 to document names, for example
     * "4" gives "护照". A result of -1 returns "暂无证件信息", and any other number returns the generic
     * "证件号".
     */
    public String getShowCardStr(String cardType){
        String str;
        str = "暂无证件信息";

        int bType = Utils.String2Int(cardType);
        if(bType == -1){
            return str;
        }
        switch (bType){
            case 0:
                str = "身份证";
                break;
            case 1:
                str = "军人证";
                break;
            case 2:
                str = "港澳通行证";
                break;
            case 3:
                str = "出生证";
                break;
            case 4:
                str = "护照";
                break;
            case 5:
                str = "回乡证";
                break;
            case 6:
                str = "台胞证";
                break;
            default:
                str = "证件号";
                break;
        }
        return str;
    }


    /**
     * Sex comes from the bean first, else from IDCard only if it validates. Age comes from Age,
     * else IDCard without validation, else BirthDate. Both feed Utils.getResId or Utils.setIconImg
     * to choose the avatar. An empty field leaves its view's current text and color as they were.
     */
    private void loadConsumerInfo(ConsumerBean consumerBean){

        String sexy = "";
        //首先判断sex[先接口取]
        if(!TextUtils.isEmpty(consumerBean.getSex())){

            sexy = consumerBean.getSex();

        }else if(!TextUtils.isEmpty(consumerBean.IDCard)){
            if(IDCardUtils.validateCard(consumerBean.IDCard)){
                sexy = IDCardUtils.getSexByIdCard(consumerBean.IDCard);
            }
        }

        String age = "";
        //判断年龄
        if(!TextUtils.isEmpty(consumerBean.Age)) {
            age = consumerBean.Age;
        }else{
            if(!TextUtils.isEmpty(consumerBean.IDCard)){
                age = IDCardUtils.getAgeByIdCard(consumerBean.IDCard);
            }else{
                if(!TextUtils.isEmpty(consumerBean.BirthDate)){
                    age = IDCardUtils.getAgeByBirthDate(consumerBean.BirthDate);
                }
            }
        }

        //头像
        if(!TextUtils.isEmpty(consumerBean.HeadImg)){
            // The sex and age based resource serves as the placeholder both while HeadImg loads
            // and if loading fails.
            ImageLoaderHelper.getInstance().displayImage(consumerBean.HeadImg,consumerHeadImg,Utils.getResId(sexy,age),Utils.getResId(sexy,age));
        }else{
            Utils.setIconImg(sexy,age,consumerHeadImg);
        }

        if (!TextUtils.isEmpty(consumerBean.CName)) {
            mNameEt.setText(consumerBean.CName);
            mNameEt.setTextColor(getResources().getColor(R.color.color_333));
        }

        if(!TextUtils.isEmpty(consumerBean.Mobile)){
            mPhoneEt.setText(consumerBean.Mobile);
            mPhoneEt.setTextColor(getResources().getColor(R.color.color_333));
        }

        // The label is fixed to "身份证" here, whatever card data the bean holds.
        String cardType = "身份证";
        mCardTypeEt.setText(cardType);

        if(!TextUtils.isEmpty(consumerBean.IDCard)){
            mCardNumberEt.setText(Utils.hideIdCard(consumerBean.IDCard));
            mCardNumberEt.setTextColor(getResources().getColor(R.color.color_333));
        }

        if(!TextUtils.isEmpty(consumerBean.City)){
            mAreaEt.setText(consumerBean.City);
            mAreaEt.setTextColor(getResources().getColor(R.color.color_333));
        }

        if(!TextUtils.isEmpty(consumerBean.Address)){
            mAddressEt.setText(consumerBean.Address);
            mAddressEt.setTextColor(getResources().getColor(R.color.color_333));
        }

        if(!TextUtils.isEmpty(consumerBean.Email)){
            mEmailEt.setText(consumerBean.Email);
            mEmailEt.setTextColor(getResources().getColor(R.color.color_333));
        }

        if(!TextUtils.isEmpty(consumerBean.Comment)){
            mRemarkEt.setText(consumerBean.Comment);
            mRemarkEt.setTextColor(getResources().getColor(R.color.color_333));
        }

    }

    /**
     * Each editable row sets type and request code to the same TYPE_ value and takes the current
     * value from mConsumerBean. The region row only opens the address window and leaves type at
     * -1, so no activity is started for it.
     */
    @Override
    public void onClick(View v) {

        int type = -1;
        String value = "";
        int code = -1;
        switch (v.getId()){
            case R.id.consumer_info_name_layout:
                type = TYPE_NAME;
                code = TYPE_NAME;
                value = mConsumerBean.CName;
                break;
            case R.id.consumer_info_phone_layout:
                type = TYPE_PHONE;
                code = TYPE_PHONE;
                value = mConsumerBean.Mobile;
                break;
            case R.id.consumer_info_card_number_layout:
                type = TYPE_CARD_NUMBER;
                code = TYPE_CARD_NUMBER;
                value = mConsumerBean.IDCard;

                break;
            case R.id.consumer_info_area_layout:
                mSwitchAddressWindow.show(getWindow().getDecorView());
                break;
            case R.id.consumer_info_address_layout:
                code = TYPE_ADDRESS;
                type = TYPE_ADDRESS;
                value = mConsumerBean.Address;
                break;
            case R.id.consumer_info_email_layout:
                code = TYPE_EMAIL;
                type = TYPE_EMAIL;
                value = mConsumerBean.Email;
                break;
            case R.id.consumer_info_remark_layout:
                code = TYPE_REMARK;
                type = TYPE_REMARK;
                value = mConsumerBean.Comment;
                break;
            default:
                break;
        }

        if(type!=-1){
            // A null field is sent as "", so the edit screen always gets a non-null string.
            value = value == null ? "" : value;
            Intent intent = new Intent(ConsumerInfoActivity.this,ConsumerEditActivity.class);
            intent.putExtra("customer",mConsumerBean);
            intent.putExtra(TYPE_KEY, type);
            intent.putExtra(TYPE_VALUE, value);
            startActivityForResult(intent,code);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent customerEvent){
        // Only kCustomerEdit events are handled. The bean is reloaded from CustomerManager by Uid, so the
        // screen shows the stored copy and not the one passed in the Intent.
        if(customerEvent.getType() == CustomerEvent.kCustomerEdit && mConsumerBean != null){
            //个人修改
            CustomerManager mCustomerManager = CustomerManager.getInstance();
            mConsumerBean = mCustomerManager.getCustomer(mConsumerBean.Uid);
            loadConsumerInfo(mConsumerBean);

            // Only editCity sets mCurrentEdited in this class, so the status toast follows a
            // region change made on this screen. Other kCustomerEdit events just refresh the fields. The
            // flag is cleared after one toast.
            if(mCurrentEdited){

                // Status 1 shows success, -1 a network error, and 10001 and 10002 client and login
                // check failures. Any other code is shown as a number.
                switch (customerEvent.getStatus()){
                    case -1:
                        t("网络错误，请稍后再试");
                        break;
                    case 1:
                        t("修改成功");
                        break;
                    case 10001:
                        t("客户端校验失败");
                        break;
                    case 10002:
                        t("登录校验失败");
                        break;
                    default:
                        t("错误码："+customerEvent.getStatus());
                        break;
                }

                mCurrentEdited = false;
            }
        }
    }

    /**
     * Only Province and City are sent. The outcome comes back as a kCustomerEdit CustomerEvent to
     * onCustomerEvent.
     */
    private void editCity(String provice,String city){

        // Set before the request so the resulting kCustomerEdit event shows its status toast in
        // onCustomerEvent.
        mCurrentEdited = true;

        // Keys "Province" and "City" are passed to editCustomer together with the current bean.
        Map<String, Object> params = new HashMap<>();
        params.put("Province", provice);
        params.put("City", city);
        CustomerManager.getInstance().editCustomer(mConsumerBean,params);

    }





}
