/*
 * Hosts a two-page family payment screen: a ViewPager with a premium summary page and a payment
 * list page, kept in step with a two-button RadioGroup. Checking a button moves the pager, and
 * selecting a page checks the matching button, so the fragment order built in loadViewPagerData
 * must match the indices used by both listeners. onInitData builds the pager before reading the
 * insurance map from the intent extra. It then switches between the empty view and the data layout
 * depending on whether the map is present, and passes the map to the adapter's notifyChanged.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：家庭_缴费详情
 */
public class PaymentDetailActivity extends BaseActivity {
    private ViewPager mViewPager;
    private PaymentViewPagerAdapter mPagerAdapter;
    private RadioGroup mRdaioGroup;
    private RadioButton mPremiumRadio;
    private RadioButton mPaymentRadio;

    /**
     * Extra key for the insurance data; PaymentFragment reads the same literal from its arguments,
     * and the detail activities read a list under this key.
     */
    public static final String PAYMENT_INSURANCE_LIST = "PaymentInsuranceList";
    private Map<String, List<InsuranceInfo>> mInsuranceMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);
    }

    @Override
    public void onInitViews() {
        mRdaioGroup = (RadioGroup) findViewById(R.id.payment_switch_rg);
        mPremiumRadio = (RadioButton) findViewById(R.id.premium_radio);
        mPaymentRadio = (RadioButton) findViewById(R.id.payment_radio);
        mViewPager = (ViewPager) findViewById(R.id.payment_viewpager);
    }

    @Override
    public void onInitListeners() {
        mRdaioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Button ids map to page indices 0 and 1, matching the fragment order in
                // loadViewPagerData; onPageSelected does the reverse mapping.
                switch (id) {
                    case R.id.premium_radio:
                        mViewPager.setCurrentItem(0);
                        break;

                    case R.id.payment_radio:
                        mViewPager.setCurrentItem(1);
                        break;

                    default:
                        break;

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onInitData() {
        setTitle("缴费详情");
        // Must run before notifyChanged below, since it creates mPagerAdapter, and it relies on
        // onInitViews having set mViewPager.
        loadViewPagerData();
        mInsuranceMap = (Map<String, List<InsuranceInfo>>) getIntent().getSerializableExtra(PAYMENT_INSURANCE_LIST);
        if (mInsuranceMap == null) {
            //空页面
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_data).setVisibility(View.GONE);
        } else {
            //显示保费汇总页面 和 缴费 页面
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            findViewById(R.id.layout_data).setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the adapter also receives null when the extra is missing.
        mPagerAdapter.notifyChanged(mInsuranceMap);
    }

    /**
     * 加载ViewPager数据
     */
    public void loadViewPagerData() {
        mPagerAdapter = new PaymentViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        titleList.add("保费汇总");
        titleList.add("缴费详情");
        PremiumSummaryFragment mHomeFragment = new PremiumSummaryFragment();
        PaymentFragment mLatestInstalFragment = new PaymentFragment();
        fragmentList.add(mHomeFragment);
        fragmentList.add(mLatestInstalFragment);
        // The two lists are index-aligned: title i labels fragment i.
        mPagerAdapter.setData(fragmentList, titleList);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Checking a button fires the group's listener, which asks for the page already shown,
            // so both listeners end on the same page; other indices are ignored.
            switch (arg0) {
                case 0:
                    mPremiumRadio.setChecked(true);
                    break;
                case 1:
                    mPaymentRadio.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Implemented by both fragments; each stores the new map and reruns its onInitData.
     */
    public interface OnInsuranceChangedCallBack {
        void onInsuranceListChange(Map<String, List<InsuranceInfo>> newInsuranceMap);
    }
}
