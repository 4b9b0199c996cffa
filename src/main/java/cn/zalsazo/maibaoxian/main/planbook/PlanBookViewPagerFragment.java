/*
 * Hosts three pages in a ViewPager: product list, combined products and my plan book. A RadioGroup
 * is kept in step with the pager in both directions. A header checkbox either opens a company
 * picker or, while the plan-book page is selected, opens the receipt activity. onInitData restores
 * the cached company, falling back to a fixed default when it is not a product company, then
 * builds the picker, subscribes to the "rx.updateProductList" bus topic and builds the pager, so
 * it depends on onInitViews having run first. A company change updates the header and pushes the
 * company to the product-list and combine-plan pages through OnCompanyChangedCallback.
 */
package cn.zalsazo.maibaoxian.main.planbook;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.appcommon.FragmentFactory;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.main.planbook.combineplan.CombinePlanFragment;
import cn.zalsazo.maibaoxian.main.planbook.myplanbook.MyPlanBookFragment;
import cn.zalsazo.maibaoxian.main.planbook.productlist.CompanySelectedWindow;
import cn.zalsazo.maibaoxian.main.planbook.productlist.ProductListFragment;
import cn.zalsazo.maibaoxian.rxjava.RxBus;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.UserClickUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class PlanBookViewPagerFragment extends BaseFragment {

    /**
     * Request code checked in onActivityResult. The company is applied only when the result code
     * is 200.
     */
    private static final int SELECT_COMPANY = 1000;

    public static final String COMPANY = "company";

    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private PlanBookViewPagerAdapter mViewPagerAdapter;

    /**
     * mFragments and mFragmentTitles are parallel lists. Index i gives the page and the title for
     * pager position i, and positions 0 to 2 match the radio buttons handled in both listeners.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mFragmentTitles = new ArrayList<>();

    private RadioButton mProductListBtn;
    private RadioButton mCombineProductBtn;
    private RadioButton mPlanReceiptBtn;

    /**
     * Keeps the chosen company while the header shows the receipt label, so userPlanbookHidden can
     * put the company's short name back.
     */
    private CompanyBean.Company mCurrentCompany;
    /**
     * The header's text is either the current company's short name or the receipt label. Its
     * checked state drives the arrow animation, and the text is also read as the current company
     * when picking.
     */
    private CheckBox mRightTv;

    private ImageView mRightRotateImg;

    private TextView mText;
    private Gson mGson;

    private CompanySelectedWindow mCompanyWindow;

    /**
     * Kept so onDestroy can unregister the same observable from the bus.
     */
    private Observable<String> mDataOb;
    /**
     * True while the plan-book page (position 2) is selected. It decides what a header click does
     * and what the header shows.
     */
    private boolean mIsPlanbookShowed = false;

    /**
     * notifyDataChanged casts the product-list and combine-plan pages to this type, so both must
     * implement it or the cast throws.
     */
    public interface  OnCompanyChangedCallback{
        void onCompanyChanged(CompanyBean.Company company);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_service_viewpager, null);
        int color ;
        // The getColor overload that takes a Theme exists from API 23 (M). Older versions use the
        // one-argument overload.
        if (Build.VERSION.SDK_INT >= 23) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);
        return mView;
    }

    @Override
    public void onInitViews() {
        mText = (TextView) findViewById(R.id.pop_show);
        mRightTv = (CheckBox) findViewById(R.id.header_right_tv);
        mRightRotateImg = (ImageView) findViewById(R.id.img_rotate);
        mRadioGroup = (RadioGroup) findViewById(R.id.service_rg);
        mProductListBtn = (RadioButton) findViewById(R.id.service_product_list_rb);
        mCombineProductBtn = (RadioButton) findViewById(R.id.service_combine_plan_rb);
        mPlanReceiptBtn = (RadioButton) findViewById(R.id.service_planbook_rb);
        mViewPager = (ViewPager) findViewById(R.id.service_container_layout);
        // A limit of 2 with three pages keeps every page alive whichever one is shown.
        mViewPager.setOffscreenPageLimit(2);
        // The adapter is created here but attached in initViewPager. onInitData calls
        // setCurrentCompany on it before that, so this method must run first.
        mViewPagerAdapter = new PlanBookViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onInitListeners() {
        mRightTv.setOnClickListener(this);
        mRightTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clicking the checkbox toggles its state, which picks the arrow image.
                // setFillAfter keeps the rotation's end state after the animation finishes.
                if (isChecked) {
                    mRightRotateImg.setImageResource(R.mipmap.team_icon_arrow_down);
                    Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_plan_compancy_switch);
                    operatingAnim.setFillAfter(true);
                    mRightRotateImg.startAnimation(operatingAnim);
                } else {
                    mRightRotateImg.setImageResource(R.mipmap.team_icon_arrow_up);
                    Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_plan_compancy_switch);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setFillAfter(true);
                    operatingAnim.setInterpolator(lin);
                    mRightRotateImg.startAnimation(operatingAnim);
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CompanyBean.Company company = CompanyBean.findCompany(mRightTv.getText().toString());

                Bundle bundle = new Bundle(1);
                bundle.putSerializable("company", company);

                // Each case logs a click event, moves the pager and sets the header mode. Only the
                // plan-book button enters receipt mode; the other two leave it.
                switch (checkedId) {
                    case R.id.service_product_list_rb:
                        UserClickUtils.click(getActivity(), "C02");
                        mViewPager.setCurrentItem(0);
                        userPlanbookHidden();
                        break;
                    case R.id.service_combine_plan_rb:
                        UserClickUtils.click(getActivity(), "C03");
                        userPlanbookHidden();
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.service_planbook_rb:
                        UserClickUtils.click(getActivity(), "C04");
                        mViewPager.setCurrentItem(2);
                        userPlanbookShowed();
                        break;
                }
            }
        });
    }

    @Override
    public void onInitData() {
        // observeOn delivers bus events on the main thread. The handler refreshes the picker only
        // once mCompanyWindow exists, which is later in this method, and only while the fragment
        // is attached.
        mDataOb = RxBus.get().register("rx.updateProductList", String.class);
        mDataOb.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                if (null != mCompanyWindow && isAdded()) {
                    mCompanyWindow.setData(getProductCompany());
                }
            }
        });

        // Must be set before getProductCompany first runs a few lines below. Bus events skip that
        // call until the picker exists, so they cannot reach it earlier.
        mGson = new Gson();

        String mUserCompany = CacheUtils.getString("current_company");
        boolean exist = false;
        String[] productCompany = CompanyBean.getProductCompany();
        // The loop has no break, but the result is the same: exist is true if the cached name
        // appears anywhere in the product-company list.
        for (String company : productCompany) {
            if (TextUtils.equals(company, mUserCompany)) {
                exist = true;
            }
        }

        // A missing cached name, or one that is no longer a product company, falls back to the
        // fixed default.
        mUserCompany = exist ?
                mUserCompany : "太平洋保险";

        mRightTv.setText(mUserCompany);
        mCurrentCompany = CompanyBean.findCompany(mUserCompany);
        mViewPagerAdapter.setCurrentCompany(mCurrentCompany);

        // The picker is built from the same list getProductCompany returns and is preselected with
        // the header's current text.
        mCompanyWindow = new CompanySelectedWindow(getActivity(), getProductCompany(), mRightTv.getText().toString());
        mCompanyWindow.setChooseAllCompanyVisibility(View.GONE);
        mCompanyWindow.onSelectedCompanyListener(new CompanySelectedWindow.CompanySelectedCallback() {
            @Override
            public void onCompanySelected(CompanyBean.Company company) {
                // The event name appends the company's string form to "C01_".
                UserClickUtils.click(getActivity(), "C01_" + company);
                notifyDataChanged(company);
            }

            @Override
            public void onCancel() {
                // Dismissing the picker unchecks the header, which runs the arrow animation back.
                mRightTv.setChecked(false);
            }

            @Override
            public void showAllProductList(String values) {

            }
        });

        initViewPager();
    }

    /**
     * Each call appends three more entries to both lists, so it is meant to run once.
     * notifyDataChanged later asks the factory for the same page classes to reach these pages.
     */
    public void initViewPager(){
        mFragments.add(FragmentFactory.getFactory().getFragments(this, ProductListFragment.class));
        mFragments.add(FragmentFactory.getFactory().getFragments(this, CombinePlanFragment.class));
        mFragments.add(FragmentFactory.getFactory().getFragments(this, MyPlanBookFragment.class));
        mFragmentTitles.add("产品列表");
        mFragmentTitles.add("组合产品");
        mFragmentTitles.add("我的计划书");
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setData(mFragments, mFragmentTitles);
        mViewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so the initial selection does not fire
        // onPageSelected.
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Parses the JSON of all companies on every call. For each product-company name it looks up
     * the matching Company, so the result follows the product-company order. The reassignment of
     * companyBean.companies affects only this local bean.
     */
    public List<CompanyBean.Company> getProductCompany() {
        String result = CompanyBean.getAllCompaniesInfo();
        CompanyBean companyBean = mGson.fromJson(result, CompanyBean.class);
        String[] productCompanies = CompanyBean.getProductCompany();
        List<CompanyBean.Company> companyList = new ArrayList<>();
        for(String product : productCompanies){
            companyList.add(CompanyBean.findCompany(product, companyBean.companies));
        }
        companyBean.companies = companyList;

        return companyList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_right_tv:
                // In receipt mode the header opens PlanbookReceiptActivity. Otherwise it logs a
                // click and shows the picker anchored to mText.
                if(mIsPlanbookShowed){
                    Intent intent = new Intent(getActivity(), PlanbookReceiptActivity.class);
                    startActivity(intent);
                }else{
                    UserClickUtils.click(getActivity(), "C01");
                    mCompanyWindow.show(mText);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // The theme colour is reapplied to the status bar each time the fragment becomes
            // visible again, using the same API-level split as onCreateView.
            int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.theme_color, null) : getResources().getColor(R.color.theme_color);
            setStatusBarTintColor(color);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data returns early. Only SELECT_COMPANY with result 200 reads the "company" extra
        // and applies it.
        if(null == data) return;
        switch (requestCode){
            case SELECT_COMPANY:
                if(200 == resultCode){
                    CompanyBean.Company company = (CompanyBean.Company)data.getSerializableExtra("company");
                    notifyDataChanged(company);
                }
                break;
        }
    }

    public void notifyDataChanged(CompanyBean.Company company){
        // Picking the company already shown does nothing. For example, a header reading "X" and a
        // company whose shortname is "X" return here, so the pages are not notified again.
        if(TextUtils.equals(mRightTv.getText().toString(), company.shortname)) return;
        mCurrentCompany = company;
        mRightTv.setText(mCurrentCompany.shortname);

        //通知产品列表和组合产品页面公司已变更
        OnCompanyChangedCallback callback = (OnCompanyChangedCallback) FragmentFactory.getFactory().getFragments(this, ProductListFragment.class);
        callback.onCompanyChanged(mCurrentCompany);
        callback = (OnCompanyChangedCallback) FragmentFactory.getFactory().getFragments(this, CombinePlanFragment.class);
        callback.onCompanyChanged(mCurrentCompany);

        // The picker list is rebuilt from freshly parsed company data each time the company
        // changes.
        List<CompanyBean.Company> list = getProductCompany();

        if(null != mCompanyWindow){
            mCompanyWindow.setData(list);
        }
    }
    //恢复显示当前公司
    public void userPlanbookHidden(){
        // The guard makes repeated calls do nothing. Leaving receipt mode restores the company's
        // short name and shows the arrow again.
        if(!mIsPlanbookShowed) return;
        mIsPlanbookShowed = false;
        mRightTv.setText(mCurrentCompany.shortname);
        mRightRotateImg.setVisibility(View.VISIBLE);
    }

    //把回执show出来
    public void userPlanbookShowed(){
        // Entering receipt mode swaps the header text for the receipt label and hides the arrow
        // until userPlanbookHidden runs.
        if(mIsPlanbookShowed) return;
        mIsPlanbookShowed = true;
        mRightTv.setText("回执");
        mRightRotateImg.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observable registered in onInitData, using the same topic string.
        if (null != mDataOb) {
            RxBus.get().unregister("rx.updateProductList", mDataOb);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking a radio button fires the RadioGroup listener, which calls setCurrentItem
            // and sets the header mode. Swipes and taps therefore end in the same code path.
            switch (position){
                case 0:
                    mProductListBtn.setChecked(true);
                    break;
                case 1:
                    mCombineProductBtn.setChecked(true);
                    break;
                case 2:
                    mPlanReceiptBtn.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
