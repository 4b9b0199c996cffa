/*
 * Shows one customer's detail screen: a header with name, sex and age, phone and avatar, and four
 * radio tabs that each show a count above a title and swap a fragment into container_layout.
 * Policy counts come from a cached policy entry when its P_version matches the customer's,
 * otherwise from a policy/getPolicyInfo request. The renewal count comes from a separate cache
 * entry that is refetched once per day. EventBus events redraw the header, close the screen after
 * a delete, or reload the renewal count; registration in onCreate is paired with unregistration in
 * onDestroy. onInitData must set cAid and mConsumer before anything reads them, since nearly every
 * method dereferences mConsumer.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.FragmentFactory;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.bean.Policy.CustomerRenewInfo;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.consumer.CustomerEvent;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerInfoActivity;
import cn.zalsazo.maibaoxian.main.consumer.detail.CustomerFamilyMemberFragment;
import cn.zalsazo.maibaoxian.main.consumer.detail.CustomerRenewFragment;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.main.consumer.services.ConsumerTakePhotoActivity;
import cn.zalsazo.maibaoxian.main.consumer.services.CustomerReportActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.IDCardUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.CircleImageView;
import cn.zalsazo.maibaoxian.view.CommonDialogView;
import cn.zalsazo.maibaoxian.web.WebActivity;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConsumerDetailActivity extends BaseActivity {

    /**
     * Relative endpoint handed to BrokerJsonRequest.setUrl in queryPolicy; the request class
     * resolves it.
     */
    public static final String QUERY_POLICY = "policy/getPolicyInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_detail);
        // Subscribes onCustomerEvent and updatePolicyData; without this registration, delete
        // results and renewal refreshes would never reach the screen.
        EventBus.getDefault().register(this);
    }

    ///顶部头像布局
    private CircleImageView mConsumerHeadImg;
    private TextView mCustomerName;
    private TextView mCustomerInfo;
    private TextView mCustomerPhone;
    private RadioGroup mRadioGroup;
    private RadioButton mFamilyMemberBtn;
    private RadioButton mYearPayedBtn;
    private RadioButton mMonthPayedBtn;
    private RadioButton mPolicyListBtn;
    // 内容view
    private ScrollableLayout mScrollableLayout;
    private LinearLayout mCustomerPhoneLayout;
    private RelativeLayout mHeadLayout; // 头部可下拉布局
    private View mNameInfoLine;

    private View mReportLayout;
    private View mTakePhotoLayout;
    private View mReviewLayout;

    /**
     * Set to true in onInitData when the intent carries a memberAid, meaning the customer belongs
     * to a team member rather than the current agent.
     */
    private boolean isTeamPage = false; // 是否是团队列表
    @Override
    public void onInitViews() {
        mConsumerHeadImg = (CircleImageView) findViewById(R.id.consumer_head_img);
        mCustomerName = (TextView) findViewById(R.id.customer_name);
        mCustomerInfo = (TextView) findViewById(R.id.customer_info);
        mNameInfoLine = findViewById(R.id.name_info_line);
        mCustomerPhone = (TextView) findViewById(R.id.customer_phone);
        mHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        mRadioGroup = (RadioGroup) findViewById(R.id.consumer_switch_rg);
        mFamilyMemberBtn = (RadioButton) findViewById(R.id.consumer_insured_number_rb);
        mYearPayedBtn = (RadioButton) findViewById(R.id.consumer_year_payed_rb);
        mMonthPayedBtn = (RadioButton) findViewById(R.id.consumer_month_payed_rb);
        mPolicyListBtn = (RadioButton) findViewById(R.id.consumer_policy_list_rb);
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        mCustomerPhoneLayout = (LinearLayout) findViewById(R.id.customer_phone_layout);
        mReportLayout = findViewById(R.id.customer_report);
        mTakePhotoLayout = findViewById(R.id.customer_take_photo);
        mReviewLayout = findViewById(R.id.customer_review);
        // Marks the policy tab as selected so the radio state matches ConsumerPolicyListFragment,
        // which onInitData shows first.
        mPolicyListBtn.setChecked(true);  //默认选中
        // The title-bar delete action asks for confirmation before removing the customer; the
        // screen stays open until the removal event reports success.
        setRightText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialogView tipsDialog = new CommonDialogView(ConsumerDetailActivity.this);
                tipsDialog.setCallback(new CommonDialogView.OnCallback() {
                    @Override
                    public void onDone() {
                        // The deletion result arrives later as a CustomerEvent of type kCustomerRemove, and
                        // onCustomerEvent then closes the screen on success.
                        CustomerManager.getInstance().removeCustomer(mConsumer);
                        tipsDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                tipsDialog.setContentText("是否确认删除该客户？");
            }
        });
    }

    @Override
    public void onInitListeners() {
        mCustomerPhoneLayout.setOnClickListener(this);
        mHeadLayout.setOnClickListener(this);
        findViewById(R.id.consumer_detail_family_protect_tv).setOnClickListener(this);
        mScrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {


            @Override
            public void onScroll(int currentY, int maxY) {
                // Moves the header by one percent of the scroll offset, so scrolling 300 px shifts
                // it down 3 px, giving a slight parallax.
                ViewHelper.setTranslationY(mHeadLayout, (float) (currentY*0.01));
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // One Bundle is created with the listener and reused for every tab change, so keys put
            // by one case, such as "customer", are still present when another tab is opened.
            Bundle data = new Bundle();

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case passes aid and uid, shows the tab's fragment, and registers it as
                // ScrollableLayout's current container. The cast means every fragment used here
                // must implement ScrollableHelper.ScrollableContainer, or a ClassCastException is
                // thrown.
                switch (checkedId) {
                    case R.id.consumer_insured_number_rb:
                        data.putString("aid",cAid);
                        data.putString("uid",mConsumer.Uid);
                        data.putSerializable("customer",mConsumer);
                        Fragment fragment = switch2Fragment(CustomerFamilyMemberFragment.class,data);
                        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragment);
                        break;
                    case R.id.consumer_year_payed_rb:
                        data.putString("aid",cAid);
                        data.putString("uid",mConsumer.Uid);
                        fragment = switch2Fragment(ConsumerYearPayFragment.class,data);
                        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragment);
                        break;
                    case R.id.consumer_policy_list_rb:
                        data.putString("aid",cAid);
                        data.putString("uid",mConsumer.Uid);
                        fragment = switch2Fragment(ConsumerPolicyListFragment.class,data);
                        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragment);
                        break;
                    case R.id.consumer_month_payed_rb:
                        // Before the renewal tab is shown, the once-per-day renewal refresh is
                        // checked again, in case the date changed while the screen was open.
                        maybeQueryRenew();
                        data.putString("aid",cAid);
                        data.putString("uid",mConsumer.Uid);
                        data.putSerializable("customer",mConsumer);
                        fragment = switch2Fragment(CustomerRenewFragment.class,data);
                        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragment);
                        break;
                }
            }
        });

        mReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the report screen without any customer extras.
                Intent intent = new Intent(ConsumerDetailActivity.this, CustomerReportActivity.class);
                startActivity(intent);
            }
        });
        mTakePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsumerDetailActivity.this, ConsumerTakePhotoActivity.class);
                // The photo screen receives the whole serializable customer bean under "customer".
                intent.putExtra("customer",mConsumer);
                startActivity(intent);
            }
        });
        mReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> param = new HashMap<String,Object>();
                // The customer id is sent as CUid so the server can build a policy-review URL for
                // this customer.
                param.put("CUid",mConsumer.Uid);
                CustomerManager.getInstance().getCustomerURL("userPview",param,new CustomerManager.ICustomerGetURLCallback() {
                    @Override
                    public void onGetURL(int status, String url) {
                        // Status mapping: a negative value is a network error, 1 carries a usable
                        // URL for the web screen, and any other value is shown as an error code.
                        if (status < 0) {
                            t("网络错误，请稍后再试");
                        } else if (status == 1) {
                            Intent intent = new Intent(ConsumerDetailActivity.this, WebActivity.class);
                            intent.putExtra("title", "保单检视");
                            intent.putExtra("hideActionBar", false);
                            intent.putExtra("url", url);
                            intent.putExtra("checkHijack",true);
                            startActivity(intent);

                        } else {
                            String str = "错误码：" + status;
                            t(str);
                        }

                    }
                });
            }
        });
    }

    private Gson mGson;
    /**
     * Taken from the "customer" intent extra in onInitData. It must not be null, because the
     * header, the cache keys and every request read its fields.
     */
    private ConsumerBean mConsumer; //  数据均从mConsumer获取
    /**
     * Filled by parseInsuranceInfo, grouping policies by family member. It is written from both
     * the background thread in loadPolicyData and the main thread in queryPolicy.
     */
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceMap; // 家庭成员和保单映射
    /**
     * Four strings from parseInsuranceInfo: member count, yearly premium, a renewal placeholder,
     * and policy count. initEmptyData reads indexes 0, 1 and 3.
     */
    private List<String> dataList; //保单数据
    /**
     * Agent id used in cache keys and requests: either a team member's aid or the logged-in
     * "current_aid" from CacheUtils.
     */
    private String cAid;

    /**
     * updateDate from the cached renewal entry. maybeQueryRenew compares it as text with today's
     * yyyyMMdd string, so any other format causes a refetch every time.
     */
    private String mRenewUpdateTime; // 续保记录更新时间

    @Override
    public void onInitData() {
        setTitle("客户详情",this);

        // A non-empty memberAid means the screen was opened from a team list for another agent's
        // customer.
        String memberAid = getIntent().getStringExtra("memberAid");
        if (!TextUtils.isEmpty(memberAid)) {
            cAid = memberAid;
            isTeamPage = true;
        } else {
            cAid = CacheUtils.getString("current_aid");
            isTeamPage = false;
        }

        mGson = new Gson();
        mConsumer = (ConsumerBean) getIntent().getSerializableExtra("customer");
        // Fills the header first, because it only needs the intent bean.
        loadCustomerInfo();

        // Shows zero counters straight away, since loadPolicyData decides asynchronously and may
        // still need a network round trip.
        initEmptyData(true);

        loadPolicyData();
        // Must run before maybeQueryRenew: it reads mRenewUpdateTime from the cache, and without
        // it that field is empty, so a renewal fetch would be sent on every open.
        loadRenewData();

        // 判断是否查询续保记录
        maybeQueryRenew();

        Bundle bundle = new Bundle();
        bundle.putString("aid",cAid);
        bundle.putString("uid",mConsumer.Uid);
        bundle.putSerializable("customer",mConsumer);
        // The first call finds mLastFragmentClass null, so nothing is hidden; this fragment
        // becomes the reference for the next tab switch.
        Fragment fragment = switch2Fragment(ConsumerPolicyListFragment.class,bundle);
        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragment);
    }

    /**
     * 设置客户信息
     */
    private void loadCustomerInfo() {
        // An empty name falls back to the placeholder text, while an empty mobile leaves the phone
        // view as the layout set it.
        if (!TextUtils.isEmpty(mConsumer.CName)) {
            mCustomerName.setText(mConsumer.CName);
        } else {
            mCustomerName.setText("未填写");
        }
        if (!TextUtils.isEmpty(mConsumer.Mobile)) {
            mCustomerPhone.setText(mConsumer.Mobile);
        }
        String sexInfo; //客户性别
        // Sex comes first from the explicit field, then is derived from the ID card, and otherwise
        // stays empty.
        if (!TextUtils.isEmpty(mConsumer.getSex())) {
            sexInfo = mConsumer.getSex();
        } else if (!TextUtils.isEmpty(mConsumer.IDCard)) {
            String sex = IDCardUtils.getSexByIdCard(mConsumer.IDCard);
            sexInfo = sex;
        } else {
            sexInfo = "";
        }

        String ageInfo; // 客户年龄
        // Age priority is the stored Age, then the age computed from the ID card, then from
        // BirthDate, and otherwise empty.
        if (!TextUtils.isEmpty(mConsumer.Age)) {
            ageInfo = mConsumer.Age;
        } else if (!TextUtils.isEmpty(mConsumer.IDCard)) {
            ageInfo = "" + IDCardUtils.getAgeByIdCard(mConsumer.IDCard);
        } else if (!TextUtils.isEmpty(mConsumer.BirthDate)) {
            ageInfo = "" + IDCardUtils.getAgeByBirthDate(mConsumer.BirthDate);
        } else {
            ageInfo = "";
        }
        String info;
        // Joins the parts that exist. For example, sex "男" with age "30" gives "男.30岁", age only
        // gives "30岁", sex only gives "男", and neither gives "".
        if (!TextUtils.isEmpty(sexInfo) && !TextUtils.isEmpty(ageInfo)) {
            info = sexInfo + "." +ageInfo + "岁";
        } else if (TextUtils.isEmpty(sexInfo) && !TextUtils.isEmpty(ageInfo)) {
            info = ageInfo + "岁";
        } else if (!TextUtils.isEmpty(sexInfo) && TextUtils.isEmpty(ageInfo)) {
            info = sexInfo;
        } else {
            info = "";
        }

        mCustomerInfo.setText(info);

        // When neither sex nor age is known, both the info text and its separator line are hidden,
        // so no stray divider is left next to the name.
        if (Utils.isEmpty(info)) {
            mCustomerInfo.setVisibility(View.GONE);
            mNameInfoLine.setVisibility(View.GONE);
        } else {
            mCustomerInfo.setVisibility(View.VISIBLE);
            mNameInfoLine.setVisibility(View.VISIBLE);
        }



        // 网络获取头像
        if (!TextUtils.isEmpty(mConsumer.HeadImg)) {
            // The same sex and age based drawable serves as both loading and failure image, so a
            // broken URL still shows the matching default avatar.
            ImageLoaderHelper.getInstance().displayImage(mConsumer.HeadImg, mConsumerHeadImg, Utils.getResId(sexInfo, ageInfo),  Utils.getResId(sexInfo, ageInfo));
        } else {
            // 默认头像
            Utils.setIconImg(sexInfo, ageInfo, mConsumerHeadImg);
        }
    }

    /**
     * Writes the renewal count onto the renewal tab in the same two-line style as the other tabs.
     */
    private void updateRenewCount(String count) {
        SpannableString spannableString = makeSpannable(""+count,"续保管理");
        mMonthPayedBtn.setText(spannableString);
    }

    /**
     * 读取客户保单信息
     * 优先级：缓存 ---> 网络数据中的P_version
     *
     */
    public void loadPolicyData() {
        // The decision runs on the computation thread and is passed to the main thread as "0" (no
        // data), "1" (cached data ready) or "2" (query the server). This keeps JSON parsing off
        // the UI thread.
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                int type;
                ConsumerInsuranceBean consumerInsuranceBean = null;
                // 缓存中读取
                String result =  LruCacheHelper.getInstance().get("customer_policy"+cAid+mConsumer.Uid);
                if (!TextUtils.isEmpty(result)) {
                    consumerInsuranceBean = mGson.fromJson(result, ConsumerInsuranceBean.class);

                    // A cache hit only counts when it holds at least one policy. dataList is then
                    // parsed here on the background thread, before the main-thread callback reads
                    // it.
                    if (consumerInsuranceBean != null && consumerInsuranceBean.insuranceBean.info.size() > 0) {
                        dataList = parseInsuranceInfo(consumerInsuranceBean.insuranceBean.info);
                        type = 1;
                    } else {
                        type  = 0;
                    }
                } else {
                    type = 0;
                }

                // The version check overrides the cache result. For example, a customer P_version
                // of 5 against a cached P_version of 4 yields "2" even when policies were cached.
                // With no cache entry the result is always "2".
                long consumerVersion = Utils.parseLong(mConsumer.P_version);
                if (consumerInsuranceBean == null || consumerVersion != Utils.parseLong(consumerInsuranceBean.insuranceBean.P_version)) {
                    // 网络数据更新，直接发送网络请求
                    type = 2;
                }
                subscriber.onNext("" + type);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // 初始化无数据状态
                if (TextUtils.equals("0", s)) {
                    initEmptyData(true);
                } else if (TextUtils.equals("1",s)) {
                    // 更新UI
                    initEmptyData(false);
                } else if (TextUtils.equals("2", s)){
                    // 查询保单
                    queryPolicy(mConsumer);
                }
            }
        });
    }



    /**
     * 加载续保信息
     */
    private void loadRenewData() {
        // With no cached renewal entry, the count stays 0 and mRenewUpdateTime keeps its previous
        // value.
        int count = 0;
        String result =  LruCacheHelper.getInstance().get("customer_renews"+cAid+mConsumer.Uid);
        if (!TextUtils.isEmpty(result)) {
            // The cached JSON is read back as CustomerRenewInfo; its updateDate becomes the
            // freshness stamp for maybeQueryRenew.
            CustomerRenewInfo customerRenewInfo = mGson.fromJson(result, CustomerRenewInfo.class);
            mRenewUpdateTime = customerRenewInfo.updateDate;
            count = customerRenewInfo.getListSize();
        }
        updateRenewCount(""+count);
    }

    /**
     * 判断是否需要查询续保数据
     */
    private void maybeQueryRenew() {
        boolean needsUpdate = false;
        // A refresh is needed when no stamp exists, or when the stamp is any string other than
        // today's date formatted as yyyyMMdd.
        if (Utils.isEmpty(mRenewUpdateTime)) {
            needsUpdate = true;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String today = dateFormat.format(new Date());
            if (!mRenewUpdateTime.equals(today)) {
                needsUpdate = true;
            }
        }
        if (needsUpdate) {
            // 请求网络数据
            CustomerManager.getInstance().updateCustomerRenew(mConsumer.Uid);
        }
    }


    /**
     * 初始化无数据状态,读取到保单版本后调用
     */
    public void initEmptyData(boolean emptyData) {
        // Counters default to "0". Real values are used only when emptyData is false and dataList
        // is non-null. For example, ["3","0.0","0","2"] shows 3 members, premium "0" and 2
        // policies.
        String familyNum 	= "0";
        String yearPayNum 	= "0";
        String policyNum 	= "0";
        if (!emptyData && dataList != null) {
            familyNum =  dataList.get(0);
            // A yearly premium formatted as "0.0" is shown as plain "0" to match the other zero
            // counters.
            if (dataList.get(1).equals("0.0")) {
                yearPayNum = "0";
            } else {
                yearPayNum =  dataList.get(1);
            }
            policyNum = dataList.get(3);
        }

        SpannableString spannableString = makeSpannable(""+familyNum,"家庭成员");
        mFamilyMemberBtn.setText(spannableString);

        spannableString = makeSpannable(""+yearPayNum,"年缴保费");
        mYearPayedBtn.setText(spannableString);

        spannableString = makeSpannable(""+policyNum,"保单管理");
        mPolicyListBtn.setText(spannableString);
    }


    /**
     * 查询保单
     */
    private void queryPolicy(ConsumerBean consumer) {
        // When P_version is "0", no request is sent and the counters keep whatever initEmptyData
        // last wrote.
        if (!TextUtils.equals("0", consumer.P_version)) { //保单版本不为0时查询保单
            String uid = consumer.Uid;
            // The Uid is parsed to an int and sent as a one-element JSON array under "customers",
            // together with the agent id.
            int[] arr = { Utils.parseInteger(uid) };
            new BrokerJsonRequest(ConsumerDetailActivity.this)
                    .setUrl(QUERY_POLICY)
                    .addParams("customers", JsonUtil.toJsonArr(arr))
                    .addParams("cAid",cAid)
                    .setListener(new BrokerBaseRequest.OnRequestListener() {
                        @Override
                        public void onSucceed(String string) {
                            // 解析保单信息
                            List<ConsumerInsuranceBean> consumerInsuranceBean = ConsumerInsuranceBean.parseConsumerInsurance(string,cAid);
                            if (consumerInsuranceBean != null && consumerInsuranceBean.size() > 0) {
                                dataList = parseInsuranceInfo(consumerInsuranceBean.get(0).insuranceBean.info);
                                if (dataList != null && dataList.size() > 0) {
                                    initEmptyData(false);
                                    // kUpdatePolicyMsg tells other subscribers the policy data changed.
                                    // updatePolicyData here reacts only to kUpdateRenewMsg, so this
                                    // activity ignores its own post.
                                    EventBus.getDefault().post(new UpdatePolicyDataEvent(UpdatePolicyDataEvent.kUpdatePolicyMsg));
                                } else {
                                    initEmptyData(true);
                                }
                            } else {
                                // 显示空白控件
                                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            String errorMsg;
                            // Known server codes 10001 to 10004 map to readable messages; any
                            // other code leaves errorMsg null before it is passed to t.
                            switch (errorCode) {
                                case 10001:
                                    errorMsg = "客户端校验失败";
                                    break;
                                case 10002:
                                    errorMsg = "登录校验失败";
                                    break;
                                case 10003:
                                    errorMsg = "用户未注册经纪人";
                                    break;
                                case 10004:
                                    errorMsg = "该经纪人，不是您的下属";
                                    break;
                                default:
                                    errorMsg = null;
                                    break;
                            }
                            t(errorMsg);
                        }
                    })
                    .request();
        }
    }


    /**
     * 数量与标题分两行显示，标题字号为12dp
     */
    public SpannableString makeSpannable(String str1, String str2) {
        // For example, "3" and "家庭成员" give "3\n家庭成员". The span starts at index 1, the length of
        // "3", so the newline and the title are drawn at 12dp, the true argument meaning dip
        // units, while the count keeps the view's text size.
        String message = str1 + "\n" + str2;

        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), str1.length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Handles the views registered with this activity as listener in onInitListeners, plus the
        // header back and right-icon ids.
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.head_layout:
                Intent intent = new Intent(this, ConsumerInfoActivity.class);
                intent.putExtra("customer", mConsumer);
                startActivity(intent);
                break;
            case R.id.customer_phone_layout:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed automatically. Nothing happens when the customer has no mobile.
                if (!TextUtils.isEmpty(mConsumer.Mobile)) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + mConsumer.Mobile));
                    startActivity(phoneIntent);
                }
                break;
            case R.id.consumer_detail_family_protect_tv:
                // The family protection screen receives the customer under its own CONSUMER key
                // plus the agent id.
                intent = new Intent(this, FamilyProtectedDetailActivity.class);
                intent.putExtra(FamilyProtectedDetailActivity.CONSUMER, mConsumer);
                intent.putExtra("aid", cAid);
                startActivity(intent);
                break;
            case R.id.header_right_iv:
                intent = new Intent(this, ConsumerTakePhotoActivity.class);
                intent.putExtra("customer", mConsumer);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 切换Fragment
     */
    public void switch2Fragment(Class<?> targetFragment) {
        // Convenience overload that shows a fragment without arguments.
        switch2Fragment(targetFragment, null);
    }


    /**
     * Class of the fragment shown last. It is used to find that fragment by tag so the next switch
     * can hide it.
     */
    private Class mLastFragmentClass;

    /**
     * 切换Fragment，并传入数据
     */
    public Fragment switch2Fragment(Class<?> targetFragment, Bundle data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // 隐藏上一个Fragment
        if (mLastFragmentClass != null) {
            // The tag comes from the same FragmentFactory naming used when the fragment was added,
            // so this lookup finds it.
            String hideFragmentName = FragmentFactory.getFactory().getFragmentName(mLastFragmentClass);
            Fragment hideFragment = fragmentManager.findFragmentByTag(hideFragmentName);
            if (hideFragment != null) {
                fragmentTransaction.hide(hideFragment);
            }
        }

        // 复用Fragment
        Fragment showFragment = FragmentFactory.getFactory().getFragments(this, targetFragment);
        // A fragment that is already added is only shown again. Its arguments are set only on this
        // first add, so later data Bundles passed for the same class are not applied.
        if (!showFragment.isAdded()) {
            String showFragmentName = FragmentFactory.getFactory().getFragmentName(showFragment.getClass());
            fragmentTransaction.add(R.id.container_layout, showFragment, showFragmentName);
            if (data != null) {
                // Arguments are set after add() but before commit(), while the fragment is not yet
                // attached, which setArguments requires.
                showFragment.setArguments(data);
            }
        }
        fragmentTransaction.show(showFragment);// 显示Fragment

        // commit() schedules the transaction, so the returned fragment may not be attached yet
        // when callers register it as the scroll container.
        fragmentTransaction.commit();
        // Recorded even when the target is the same class as before; the next call then hides and
        // shows that one fragment in a single transaction.
        mLastFragmentClass = targetFragment;
        Log.d("InsuredPaymentFragment", "switch2Fragment..." + targetFragment.getSimpleName());

        return showFragment;
    }

    /**
     * 监听客户Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerEvent(CustomerEvent event) {
        // kCustomerEdit with status 1 redraws the header from mConsumer. kCustomerRemove reports the delete
        // result: -1 is a network failure, 1 is success and closes the screen, and any other
        // status is shown as a code.
        if (event.getType() == CustomerEvent.kCustomerEdit) {
            if (event.getStatus() == 1) { // 基础信息更新
                loadCustomerInfo();
            }
        } else if (event.getType() == CustomerEvent.kCustomerRemove) {
            switch (event.getStatus()) {
                case -1: // 删除失败
                    t("网络异常，请稍后重试");
                    break;
                case 1: // 删除成功
                    t("删除成功");
                    finish();
                    break;
                default:
                    t("错误码：" + event.getStatus());
                    break;
            }
        }
    }

    /**
     * 通知更新续保数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePolicyData(UpdatePolicyDataEvent event) {
        // Only kUpdateRenewMsg means new renewal data is in the cache.
        if (event.getType() == UpdatePolicyDataEvent.kUpdateRenewMsg) {
            // 重新加载续保数据
            loadRenewData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the finished activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 解析保单得到成员个数、年缴保费、续保保费、保单数
     */
    public List<String> parseInsuranceInfo(List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfos) {
        // Returns four strings in a fixed order that initEmptyData relies on: member count, yearly
        // premium, a "0" renewal placeholder, and valid policy count.
        List<String> list = new ArrayList<>(1);
        mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(insuranceInfos);
        // The member count is the number of keys in the grouped map, one per insured family
        // member.
        String insuredCountNum = "" +  mInsuranceMap.keySet().size();  //保险家庭成员
        list.add(insuredCountNum);

        // Only the policies that parseAvailableCard keeps go into the premium calculation.
        List<ConsumerInsuranceBean.InsuranceInfo> insuranceInfoList = ConsumerInsuranceBean.parseAvailableCard(mInsuranceMap);
        PaymentCalculateHelper helper = new PaymentCalculateHelper(insuranceInfoList);

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR); // 当前年份
        int currentMonth = calendar.get(Calendar.MONTH) + 1; // 当前月份
        // The yearly premium for the current calendar year is formatted by Utils.moneyFormatFloat;
        // a "0.0" result is later shown as "0".
        String yearPay = Utils.moneyFormatFloat("" +helper.calculateYear(currentYear)); // 年缴保费
        list.add(yearPay);

        String monthRenew = "0"; //临时数据
        list.add(monthRenew);

        // The policy count is the size of the list that parseAvailableCardSize returns for the
        // same map.
        String policyNum = "" + ConsumerInsuranceBean.parseAvailableCardSize(mInsuranceMap).size(); //有效保单数
        list.add(policyNum);
        return list;
    }

}
