package cn.zalsazo.maibaoxian.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.appcommon.FragmentFactory;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerFragment;
import cn.zalsazo.maibaoxian.main.consumer.services.CustomerInviteReviewSelectTypeActivity;
import cn.zalsazo.maibaoxian.main.consumer.services.CustomerTakePhotoSelectTypeActivity;
import cn.zalsazo.maibaoxian.main.indicator.RealNameGuideWindow;
import cn.zalsazo.maibaoxian.main.mine.MineFragment;
import cn.zalsazo.maibaoxian.main.planbook.PlanBookViewPagerFragment;
import cn.zalsazo.maibaoxian.main.productcompare.newproductcompare.NewProductCompareFragment;
import cn.zalsazo.maibaoxian.main.review.ReviewAllFragment;
import cn.zalsazo.maibaoxian.main.todo.TodoFragment;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.updateapp.UpdateHelper;
import cn.zalsazo.maibaoxian.utils.ActivityStack;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;
import cn.zalsazo.maibaoxian.version.CheckVersion;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import tourguide.tourguide.ITourGuideClickListener;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.TourGuide;

/**
 * @function:     底部的导航栏Activity
 * @description:  分别使用四个Fragment
 */
public class MainActivity extends BaseActivity {

    /**
     * Relative request path that checkLogin passes to BrokerJsonRequest.setUrl.
     */
    public static final String CHECK_LOGIN = "user/checkLogin";
    public static final int TODO = 0x66;
    public static final String CONSUMER_LIST_FLAGS = "consumer_list_flag";


    public static final String TARGET_ACTIVITY = "targetActivity";
    public static final String FLAGS = "consumer_takephoto";


    /*上一次点击按钮的时间，用于Finish*/
    private long mLastPressTime = 0;

    /*防止连按两次退出APP，如果为2000毫秒的话，必须在2000毫秒以内必须要按两次退出键*/
    private final static int INTERVAL= 2000;
    private RadioGroup mRadioGroup;
    /**
     * Expandable add button; its left and middle actions share one target and the right action has
     * another; it is also the view the first-login guide points at.
     */
    private ExpandableMenuOverlay mAddInsurance;

    /**
     * switch2Fragment turns this into a FragmentFactory tag to find and hide the visible page
     * before showing the next.
     */
    private Class mLastFragmentClass;//上次显示的Fragment的Class对象
    private RealNameGuideWindow mRealNameGuideWindow;
    /**
     * Set from the firstLogin extra in onInitData; true only when that extra equals 1.
     */
    private boolean mShowGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onInitViews() {
        mAddInsurance = (ExpandableMenuOverlay) findViewById(R.id.main_bottom_add_rb);
        mRadioGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
    }

    /**
     * Relies on onInitViews having filled mRadioGroup and mAddInsurance; if it ran first, both
     * listener calls would hit null fields.
     */
    @Override
    public void onInitListeners() {
        // RadioGroup reports only a change of checked button, so tapping the tab already selected
        // does not switch again.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.main_bottom_todo_rb :
                        switch2Fragment(TodoFragment.class);
                        break;

                    case R.id.main_bottom_consumer_rb :
                        switch2Fragment(ConsumerFragment.class);
                        break;
                    case R.id.main_bottom_review_rb:
                        switch2Fragment(ReviewAllFragment.class);
                        break;
                    case R.id.main_bottom_planbook_rb:
                        switch2Fragment(PlanBookViewPagerFragment.class);
                        break;
                    case R.id.main_bottom_compare_rb:
                        switch2Fragment(NewProductCompareFragment.class);
                        break;
                    case R.id.main_bottom_my_rb :
                        // Reports this tab tap to UserClickUtils under the code M05 before
                        // switching.
                        UserClickUtils.click(MainActivity.this, "M05");
                        switch2Fragment(MineFragment.class);
                        break;
                }
            }
        });

        mAddInsurance.setOnMenuButtonClickListener(new ExpandableButtonMenu.OnMenuButtonClick() {
            @Override
            public void onClick(ExpandableButtonMenu.MenuButton action) {
                switch (action) {
                    // LEFT falls through to MID, so both open the take-photo type selection.
                    case LEFT:
                    case MID:
                        Intent intent = new Intent(MainActivity.this, CustomerTakePhotoSelectTypeActivity.class);
                        startActivity(intent);
                        break;
                    case RIGHT:
                        intent = new Intent(MainActivity.this, CustomerInviteReviewSelectTypeActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onInitData() {
        BaseFragment fragment = FragmentFactory.getFactory().getFragments(this, TodoFragment.class);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container_layout, fragment, FragmentFactory.getFactory().getFragmentName(fragment.getClass()));
        fragmentTransaction.commit();

        mLastFragmentClass = fragment.getClass();

        Intent intent = getIntent();
        // getIntExtra defaults to 0, so the guide plays only when the caller passed firstLogin as
        // 1.
        if (intent != null && intent.getExtras() != null) {
            mShowGuide = (intent.getIntExtra("firstLogin", 0) == 1);
            if (mShowGuide) {
                showGuide();
            }
        }
        UpdateHelper.getHelper().tryUpdateApk(this);
        // If the app-wide flag says not logged in, the server must confirm the session; otherwise
        // only the user info is refreshed.
        if (!BrokerApplication.IS_LOGIN) {
            checkLogin();
        } else {
            updateUserInfo();
        }

    }

    /**
     * On success it marks the app logged in and parses the JSON into LoginBean. It then registers
     * the push alias by Uid and caches the user's ids, key, ID card, company, mobile and head
     * image. Finally it keeps the raw response under login_info, starts a version check and
     * refreshes user info, the same last step the logged-in branch of onInitData takes.
     */
    protected void checkLogin() {
        new BrokerJsonRequest(this).setUrl(CHECK_LOGIN).
                setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        BrokerApplication.IS_LOGIN = true;
                        CacheUtils.putBoolean("last_login_status", true);
                        LoginBean aBean = new Gson().fromJson(result, LoginBean.class);
                        LoginBean.UserInfo aUserInfo = aBean.data;
                        PushManager.getManager().registerAlias(aUserInfo.Uid);
                        CacheUtils.putString("current_uid", aUserInfo.Uid);
                        CacheUtils.putString("current_aid", aUserInfo.Aid);
                        CacheUtils.putString("current_skey", aUserInfo.sKey);
                        CacheUtils.putString("current_idcard", aUserInfo.IDCard);
                        CacheUtils.putString("current_company", aUserInfo.company);
                        CacheUtils.putString("current_mobile", aUserInfo.Mobile);
                        CacheUtils.putPersonalStr("head_img", aUserInfo.HeadImg);
                        LruCacheHelper.getInstance().save("login_info", result);
                        CheckVersion.getInstance().checkVersion();
                        updateUserInfo();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                            default:
                                break;
                        }
                        // Codes other than 10001, 10002 and 10003 leave errorMsg null, so the
                        // screen stays open and nothing is cached. The three known codes show a
                        // toast, clear last_login_status and open LoginActivity; finish() closes
                        // this screen so back does not return to it.
                        if (errorMsg != null) {
                            MainActivity.this.t("登录校验失败：" + errorMsg);
                            CacheUtils.putBoolean("last_login_status", false);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }).request();
    }

    @Override
    protected void onUserInfoUpdate(LoginBean loginBean) {
        super.onUserInfoUpdate(loginBean);
    }
    @Override
    public void onClick(View v) {

    }


    public void switch2Fragment(Class<?> targetFragment) {
        switch2Fragment(targetFragment, null);
    }

    public void switch2Fragment(Class<?> targetFragment, Bundle data) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String hideFragmentName = FragmentFactory.getFactory().getFragmentName(mLastFragmentClass);
        Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(hideFragmentName);
        // Null when no fragment carries that tag; then nothing is hidden.
        if (hideFragment != null) {
            fragmentTransaction.hide(hideFragment);
        }
        Fragment showFragment = FragmentFactory.getFactory().getFragments(this, targetFragment);
        if (!showFragment.isAdded()) {
            String showFragmentName = FragmentFactory.getFactory().getFragmentName(showFragment.getClass());
            fragmentTransaction.add(R.id.main_container_layout, showFragment, showFragmentName);
            if (data != null) {
                showFragment.setArguments(data);
            }
        }
        fragmentTransaction.show(showFragment);
        fragmentTransaction.commit();
        // Stores the requested class, which decides what the next call hides.
        mLastFragmentClass = targetFragment;
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastPressTime < INTERVAL) {
            ActivityStack.getStack().exit();
        } else {
            mLastPressTime = currentTime;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Highlights mAddInsurance with a top pointer over a tinted overlay and waits for a tap on it.
     * The tap removes the guide, puts the menu into guide mode and opens it by calling its own
     * onClick with itself as the view.
     */
    private void showGuide() {
        Pointer pointer = new Pointer(Gravity.TOP, R.mipmap.guide);
        final TourGuide guide = TourGuide.init(this)
                .with(TourGuide.Technique.CLICK)
                .setPointer(pointer)
                .setOverlay(new Overlay()
                        .setBackgroundColor(Color.parseColor("#7F000000")));
        guide.setListener(new ITourGuideClickListener() {
            @Override
            public void onClickGuidedView() {
                guide.cleanUp();
                mAddInsurance.enterGuideMode();
                mAddInsurance.onClick(mAddInsurance);
            }
        }).playOn(mAddInsurance);
    }
}
