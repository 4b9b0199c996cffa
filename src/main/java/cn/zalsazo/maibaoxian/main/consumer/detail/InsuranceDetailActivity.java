/*
 * Hosts the detail screen for one policy in a ViewPager. The first page is ElectriDetailFragment,
 * and each later page is a OneCloudFragment for one image URL on the policy. A row of indicator
 * radio buttons tracks the current page. The policy and customer Uid arrive as intent extras under
 * the keys declared here, and the whole extras bundle is handed to the pages. Four buttons dial
 * the insurer, open a map screen for it, or request a signed URL from the server for claims or
 * policy editing and open it in WebActivity.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.tool.LBSActivity;
import cn.zalsazo.maibaoxian.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InsuranceDetailActivity extends BaseActivity {

    private ViewPager mViewPager;
    private RadioGroup mGroup;
    private RadioButton[] mRadioButtons;
    /**
     * Number of policy images. It stays 0 when imagesUrl is null, which leaves the pager with only
     * the detail page.
     */
    private int mImageCount;
    private ConsumerInsuranceBean.InsuranceInfo mInsuranceInfo;
    private String mUid;
    /**
     * These extra keys are shared with ElectriDetailFragment, which reads the same bundle.
     */
    public static final String INSURANCE_INFO = "insurance";
    public static final String UID = "uid";
    public static final String COMPANY_INFO = "company";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_detail);
    }

    @Override
    public void onInitViews() {
        mViewPager = (ViewPager) findViewById(R.id.insurance_detail_container);
        mGroup = (RadioGroup) findViewById(R.id.insurance_bottom_rg);
        setTitle("保单详情");
    }

    @Override
    public void onInitListeners() {
        findViewById(R.id.policy_report).setOnClickListener(this);
        findViewById(R.id.policy_claim).setOnClickListener(this);
        findViewById(R.id.policy_lbs).setOnClickListener(this);
        findViewById(R.id.policy_edit).setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 设置单选按钮被选中
                for (int i = 0; i < mRadioButtons.length; i++) {
                    // Checks only the button for the selected page. The indexes line up because
                    // button i is created for page i.
                    mRadioButtons[i].setChecked(i == position);
                }
            }
        });
    }

    @Override
    public void onInitData() {
        // Without an intent or a policy the screen cannot be built, so t is called with a
        // not-found message and the activity finishes.
        if (getIntent() == null) {
            t("保单不存在");
            finish();
            return;
        }
        mInsuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) getIntent().getSerializableExtra(INSURANCE_INFO);
        mUid = getIntent().getStringExtra(UID);
        if (mInsuranceInfo == null) {
            t("保单不存在");
            finish();
            return;
        }
        if (mInsuranceInfo.imagesUrl != null) {
            mImageCount = mInsuranceInfo.imagesUrl.length;
        }
        // One slot per page. Buttons are created only when there is at least one image, so a
        // policy without images shows no indicator.
        mRadioButtons = new RadioButton[mImageCount + 1];
        for (int i = 0; i < mImageCount + 1; i++) {
            if (mImageCount > 0) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setButtonDrawable(R.drawable.insurance_detail_selector);
                // The id is the page index, and clicks are disabled so the indicator follows
                // swipes only.
                radioButton.setId(i);
                radioButton.setClickable(false);
                mGroup.addView(radioButton);
                radioButton.setPadding(10, 0, 10, 0);
                if (i == 0){
                    radioButton.setChecked(true);
                }
                mRadioButtons[i] = radioButton;
            }
        }
        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), mImageCount));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.policy_report:
                report();
                break;
            case R.id.policy_claim:
                claim();
                break;
            case R.id.policy_lbs:
                lbs();
                break;
            case R.id.policy_edit:
                edit();
                break;
            default:
                break;
        }
    }

    // 联系电话
    private void report(){

        // Looks up the company by the policy's Company field. ACTION_DIAL opens the dialer with
        // the number filled in but does not place the call.
        CompanyBean.Company company = CompanyBean.findCompany(mInsuranceInfo.Company);

        if(company != null && company.phone != null) {
            Uri num = Uri.parse("tel:" + company.phone);
            Intent call = new Intent(Intent.ACTION_DIAL, num);
            startActivity(call);
        }
        else {
            t("暂无电话");
        }
    }

    // 保险理赔
    private void claim(){
        sso("PolicyClaims/sign", "保险理赔");
    }

    /**
     * Does nothing when the company is unknown. Otherwise it passes the company's short name to
     * LBSActivity.
     */
    private void lbs(){
        CompanyBean.Company company = CompanyBean.findCompany(mInsuranceInfo.Company);
        if (company == null) {
            return;
        }
        Intent intent = new Intent(this, LBSActivity.class);
        intent.putExtra("company", company.shortname);
        startActivity(intent);
    }

    // 编辑保单
    private void edit(){
        sso("PolicyOperate/sign", "编辑保单");
    }



    /**
     * Posts Cuid, BXGSid and the policy id to the given relative path. A reply shaped
     * {"data":{"url":...}} opens that url in WebActivity under the given title. A missing field,
     * or any other exception in that step, leads to t with a server error message.
     */
    private void sso(String url, final String title) {
        BrokerBaseRequest request = new BrokerJsonRequest() {
            @Override
            protected void networkErrorCallback() {
                // super runs first, then t is called with a network error message.
                super.networkErrorCallback();
                t("网络异常，请稍后重试");
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Cuid", mUid);
        params.put("BXGSid", mInsuranceInfo.BXGSid);
        params.put("id", mInsuranceInfo.id);

        request.setUrl(url).addParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject object = new JSONObject(data).getJSONObject("data");
                    String url = object.getString("url");
                    Intent intent = new Intent(InsuranceDetailActivity.this, WebActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    intent.putExtra("hideActionBar", false);
                    intent.putExtra("checkHijack", true);
                    startActivity(intent);
                } catch (Exception e) {
                    t("服务器异常，请稍后重试");
                }
            }

            @Override
            public void onFailed(int code) {
                // The failure code is passed to t.
                t("错误码：" + code);
            }
        }).request();
    }

    /**
     * Builds every page fragment up front, size + 1 of them, and getItem returns them by index.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyViewPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            fragments = new ArrayList<Fragment>();
            Bundle bundle = getIntent().getExtras();
            for (int i = 0; i < size + 1; i++) {
                Fragment f = null;
                if (i == 0){
                     f = new ElectriDetailFragment();
                }else{
                     f = new OneCloudFragment();
                }
                // Every page starts with the activity's extras, and getItem replaces them for
                // image pages.
                f.setArguments(bundle);
                fragments.add(f);
            }
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = fragments.get(i);
            // Before an image page is first attached, its arguments are swapped for a bundle
            // holding only imageUrl. The entry is taken from i - 1 because page 0 is the detail
            // page, so page 2 shows imagesUrl[1].
            if (!f.isAdded() && i >= 1) {
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("imageUrl", mInsuranceInfo.imagesUrl[i - 1].toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                f.setArguments(bundle);
            }
            return f;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
