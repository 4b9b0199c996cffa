/*
 * Shows one customer's insured persons as swipeable cards above a two-page pager whose pages are
 * payment and coverage, and keeps the cards, the pager and a radio group in step. The arguments
 * supply uid, aid and the customer bean. onInitData loads that customer's insurance records,
 * groups them by insured name, fills the card adapter and pushes the selected card's in-force
 * records to the pager adapter. Swiping a card pushes that name's in-force list again, and tapping
 * a card's figures opens a month, year or policy-list screen with aid, uid and the name. The
 * fragment registers with EventBus in onActivityCreated and unregisters in onDestroy; a
 * kUpdatePolicyMsg event reruns onInitData.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.insured;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.MonthPayActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.PersonalPaymentDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.PolicyListActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.ScrollAbleFragment;
import cn.zalsazo.maibaoxian.main.consumer.payment.UpdatePolicyDataEvent;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.MeasureViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 被保人详情
 */
public class InsuredDetailFragment extends ScrollAbleFragment {

    public static final String INSURED_INSURANCE_LIST = "InsuredInsuranceList";
    public static final String COMSUMER = "consumer";
    private String Aid;
    private String Uid;

    /**
     * Never null after onInitViews, because an empty bean replaces a missing argument; the card
     * adapter compares its CName with card names to find the customer's own card.
     */
    private ConsumerBean mConsumerBean;
    //紧凑型ViewPager
    private ScaleViewFlow mScaleView;
    //ScaleView的适配器
    private InsuredMemberCardAdapter mCardAdapter;

    //ViewPager
    private MeasureViewPager mViewPager;
    /**
     * Index 0 holds the payment page and index 1 the coverage page, matching the radio buttons and
     * the titles.
     */
    private List<Fragment> fragmentList;
    private InsuredViewPagerAdapter mPagerAdapter;

    private ScrollView mScrollView;
    //所有已签单数据
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mInsuranceMap;
    //所有还在保障中的数据
    private Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> mAvailableCardMap;

    //被保人选择 缴费保费
    private RadioGroup mRadioGroup;
    private RadioButton mInsuredPaymentRb;
    private RadioButton mInsuredPremiumRb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_insured_detail, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard is needed because EventBus throws when the same subscriber registers twice,
        // which could happen if the activity is created again for this fragment.
        if (getActivity() != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onInitViews() {
        mScaleView = (ScaleViewFlow) findViewById(R.id.scale_view);
        mViewPager = (MeasureViewPager) findViewById(R.id.insured_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.insured_switch_rg);
        mInsuredPaymentRb = (RadioButton) findViewById(R.id.insured_payment_rb);
        mInsuredPremiumRb = (RadioButton) findViewById(R.id.insured_premium_rb);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Side cards are drawn at 75% size, and each gap is 8% of the window width; for example, a
        // 1080 px window gives 1080 * 0.16 / 2 = 86.4, which is cast to 86.
        mScaleView.setChildScale(0.75f);
        mScaleView.setGapWidth((int) (Utils.getWindowWidth(getActivity()) * 0.16f / 2));
        Log.i("SCALEVIEW", "GapWidth=====>" + Utils.getWindowWidth(getActivity()) * 0.16f / 2);

        //获取被保人信息
        Uid = getArguments().getString("uid");
        Aid = getArguments().getString("aid");
        mConsumerBean = (ConsumerBean) getArguments().getSerializable("customer");
        if (mConsumerBean == null) {
            mConsumerBean = new ConsumerBean();
        }

        // This must run before onInitData, because that method calls notifyChanged on the
        // mPagerAdapter created here.
        initViewPager();
    }

    @Override
    public void onInitListeners() {
        // The adapter is created here but attached to mScaleView only in onInitData, so this
        // method has to run before the first data load.
        mCardAdapter = new InsuredMemberCardAdapter(getActivity(), mConsumerBean);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pager listener checks the matching button when a page is selected, so
                // tapping a button and swiping the pager each update the other.
                switch (checkedId) {
                    case R.id.insured_payment_rb://缴费
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.insured_premium_rb://保障
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        //滑动卡片切换
        mScaleView.setOnViewSwitchListener(new ScaleViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // The card position maps to an insured name. A missing or empty in-force list
                // becomes an empty list, so the pager is cleared and does not keep the previous
                // card's records.
                String name = (String) mCardAdapter.getItem(position);
                List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceList = mAvailableCardMap.get(name);
                if (mInsuranceList == null || mInsuranceList.isEmpty()) {
                    mInsuranceList = new ArrayList<>();
                }
                mPagerAdapter.notifyChanged(mInsuranceList);
            }
        });

        //tv 点击事件监听
        mCardAdapter.setOnTVClickListener(new InsuredMemberCardAdapter.OnTVClickListener() {
            @Override
            public void onMonthPayClick(String name) {
                Intent intent = new Intent(getActivity(), MonthPayActivity.class);
                intent.putExtra("aid", Aid);
                intent.putExtra("uid", Uid);
                intent.putExtra("name", name);
                // The month passed on is the current month, formatted with the pattern yyyy年MM月.
                intent.putExtra("yearMonth", Utils.parseDate(new Date().getTime(), "yyyy年MM月"));
                startActivity(intent);
            }

            @Override
            public void onYearPayClick(String name) {
                Intent intent = new Intent(getActivity(), PersonalPaymentDetailActivity.class);
                intent.putExtra("aid", Aid);
                intent.putExtra("uid", Uid);
                intent.putExtra("name", name);
                startActivity(intent);
            }

            @Override
            public void onUsePolicyClick(String name) {
                Intent intent = new Intent(getActivity(), PolicyListActivity.class);
                intent.putExtra("aid", Aid);
                intent.putExtra("uid", Uid);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {
        // This loads the records for this aid and uid, and parseInsuranceMap groups them by
        // insured name; an empty or null map selects the empty view below.
        ConsumerInsuranceBean insuranceBean = ConsumerInsuranceBean.findInsuranceInfo(Aid, Uid);
        List<ConsumerInsuranceBean.InsuranceInfo> list = insuranceBean.insuranceBean.info;
        mInsuranceMap = ConsumerInsuranceBean.parseInsuranceMap(list);
        // This runs again on every kUpdatePolicyMsg update event, so both views are toggled on every load.
        if (mInsuranceMap != null && !mInsuranceMap.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);

            // Position 0 is passed in. setData then puts the customer's own name first, so the
            // first card shown is the customer's when the customer is insured.
            mScaleView.setAdapter(mCardAdapter, 0);
            mCardAdapter.setData(mInsuranceMap);

            //若第一张卡片被保人没有生效中的保单 需要手动处理
            mAvailableCardMap = ConsumerInsuranceBean.parseAvailableCardMap(mInsuranceMap);
            List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceList = mAvailableCardMap.get(mCardAdapter.getItem(0));
            if (mInsuranceList == null || mInsuranceList.isEmpty()) {
                mInsuranceList = new ArrayList<>();
            }
            mPagerAdapter.notifyChanged(mInsuranceList);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.scroll_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        Log.d("InsuredPaymentFragment", "initViewPager...");
        List<String> titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        // The order of these fragments sets the page indexes that the radio buttons and
        // onPageSelected rely on.
        fragmentList.add(new InsuredPaymentFragment());
        fragmentList.add(new InsuredPremiumFragment());

        titleList.add("缴费");
        titleList.add("保障");

        // The child fragment manager is used because these pages are nested inside this fragment.
        mPagerAdapter = new InsuredViewPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setData(fragmentList, titleList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    //ViewPager改变监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                // Selecting a page checks its radio button, which moves the pager back to the same
                // index, so the two stay in agreement.
                case 0://缴费
                    mInsuredPaymentRb.setChecked(true);
                    break;
                case 1://保障
                    mInsuredPremiumRb.setChecked(true);
                    break;
            }
            // A new layout pass is requested after every selection, whether it came from a swipe
            // or a radio button, so the pager is laid out again with the newly selected page.
            mViewPager.requestLayout();
            Log.d("InsuredPaymentFragment", "mViewPager.requestLayout()...");
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public View getScrollableView() {
        // The host uses this ScrollView as the scrolling view of this fragment.
        return mScrollView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onActivityCreated, so no update events reach the
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePolicyData(UpdatePolicyDataEvent event) {
        // Only kUpdatePolicyMsg reloads the data; other event types are ignored.
        if (event.getType() == UpdatePolicyDataEvent.kUpdatePolicyMsg) {
            onInitData();
        }
    }

    /**
     * 被保人保单变更监听
     */
    public interface OnInsuredChangedCallBack {

        /**
         * This receives the list of insurance records when the selected insured person changes.
         */
        void onInsuranceListChange(List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceList);
    }
}
