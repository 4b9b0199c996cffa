/*
 * Shows one person's insurance policies in a list with three tabs: valid, expired and all.
 * onInitData reads the aid, uid and name extras, looks up the policy data, keeps only policies
 * whose insured name equals name, and sorts them into the tab lists. The radio group then swaps
 * which list the shared PolicyCardAdapter shows. A tapped policy is paired with its company from
 * mCompanyList, which onInitViews fills, and is opened in InsuranceDetailActivity along with the
 * uid.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.detail.InsuranceDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.policycard.PolicyCardAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PolicyListActivity extends BaseActivity {

    /**
     * One adapter serves all three tabs; setData swaps its list and takes a tab code: 0 for
     * expired, 1 for valid, 2 for all.
     */
    private PolicyCardAdapter mAdapter;
    private String mAid;
    private String mName;
    private ListView mPolicyList;
    private RadioGroup mRadioGroup;
    private RadioButton mValidPolicyBtn;
    private RadioButton mOverTimePolicyBtn;
    private RadioButton mAllPolicyBtn;

    private String mUid;
    /**
     * Every company parsed from CompanyBean.getAllCompaniesInfo; item clicks search it for the
     * tapped policy's company.
     */
    private List<CompanyBean.Company> mCompanyList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_list);

        enableSystemBarTint();
    }

    @Override
    public void onInitViews() {
        setTitle("保单列表", this);
        mPolicyList = (ListView) findViewById(R.id.policy_list);
        mRadioGroup = (RadioGroup) findViewById(R.id.policy_rg);
        mValidPolicyBtn = (RadioButton) findViewById(R.id.valid_policy_rb);
        mOverTimePolicyBtn = (RadioButton) findViewById(R.id.over_time_policy_rb);
        mAllPolicyBtn = (RadioButton) findViewById(R.id.all_policy_rb);
        mAdapter = new PolicyCardAdapter(this);
        // While the adapter has no items, the ListView hides itself and shows empty_view instead.
        mPolicyList.setEmptyView(findViewById(R.id.empty_view));

        String json = CompanyBean.getAllCompaniesInfo();
        mCompanyList = new Gson().fromJson(json, CompanyBean.class).companies;
    }

    @Override
    public void onInitListeners() {
        mPolicyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever tab list is active, so the click behaves the same
                // on every tab.
                ConsumerInsuranceBean.InsuranceInfo info = (ConsumerInsuranceBean.InsuranceInfo) parent.getItemAtPosition(position);

                CompanyBean.Company company = CompanyBean.findCompany(info.Company, mCompanyList);
                Intent intent = new Intent(PolicyListActivity.this, InsuranceDetailActivity.class);
                intent.putExtra("insurance", info);
                intent.putExtra("company", company);
                intent.putExtra("uid", mUid);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {
        mAid = getIntent().getStringExtra("aid");
        mUid = getIntent().getStringExtra("uid");
        mName = getIntent().getStringExtra("name");

        ConsumerInsuranceBean insuranceBean = ConsumerInsuranceBean.findInsuranceInfo(mAid, mUid);
        List<ConsumerInsuranceBean.InsuranceInfo> list = insuranceBean.insuranceBean.info;

        // A missing info list counts as no policies, so every tab count shows 0 and the loop below
        // does nothing.
        if (list == null) {
            list = new ArrayList<>(0);
        }

        final List<ConsumerInsuranceBean.InsuranceInfo> bzzList = new ArrayList<>();
        final List<ConsumerInsuranceBean.InsuranceInfo> ygqList = new ArrayList<>();
        final List<ConsumerInsuranceBean.InsuranceInfo> personList = new ArrayList<>();

        for (ConsumerInsuranceBean.InsuranceInfo info : list) {
            // TextUtils.equals treats two nulls as equal, so a null name matches policies whose
            // BInsured is also null.
            if (TextUtils.equals(info.BInsured, mName)) {
                personList.add(info);
                // A policy lands in at most one of the valid and expired lists, and the valid
                // check wins if both would hold.
                if (info.isBaoZhangZhong()) {
                    bzzList.add(info);
                } else if (info.isYiShiXiao()) {
                    ygqList.add(info);
                }
            }
        }

        mOverTimePolicyBtn.setText(String.format("过期保单(%s)", ygqList.size()));
        mValidPolicyBtn.setText(String.format("有效保单(%s)", bzzList.size()));
        // The all tab uses this person's policies. Its count includes policies in neither
        // state, so it can exceed valid plus expired.
        mAllPolicyBtn.setText(String.format("全部保单(%s)", personList.size()));

        // Valid policies are shown until the user picks another tab; the listener below runs only
        // when the checked button changes.
        mAdapter.setData(bzzList, 1);
        final List<ConsumerInsuranceBean.InsuranceInfo> allPolicyList = personList;
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.over_time_policy_rb:
                        mAdapter.setData(ygqList, 0);
                        break;

                    case R.id.valid_policy_rb:
                        mAdapter.setData(bzzList, 1);
                        break;

                    case R.id.all_policy_rb:
                        mAdapter.setData(allPolicyList, 2);
                        break;

                }
            }
        });
        mPolicyList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
        }
    }
}
