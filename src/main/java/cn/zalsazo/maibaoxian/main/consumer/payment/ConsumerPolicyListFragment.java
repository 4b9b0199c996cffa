/*
 * Lists one customer's policies and lets the user switch between in-force, lapsed and all policies
 * with a radio group. onInitViews reads the uid and aid arguments and parses the company list.
 * onInitData then looks up the customer's policies by those ids, splits them into filtered lists,
 * labels the buttons with counts and hands the checked list to the card adapter. Tapping a card
 * opens the detail screen with the policy, its company and the uid. Two EventBus subscriptions,
 * registered in onActivityCreated and removed in onDestroy, rerun onInitData so the lists and
 * counts are rebuilt.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerPolicyEvent;
import cn.zalsazo.maibaoxian.main.consumer.detail.InsuranceDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.policycard.PolicyCardAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumerPolicyListFragment extends ScrollAbleFragment {

    private ListView mPolicyList;
    private RadioGroup mRadioGroup;
    private RadioButton mValidPolicyBtn;
    private RadioButton mOverTimePolicyBtn;
    private RadioButton mAllPolicyBtn;
    private PolicyCardAdapter mAdapter;

    /**
     * Parsed once in onInitViews and used to match each tapped policy to its company.
     */
    private List<CompanyBean.Company> mCompanyList;

    private String Aid;
    private String Uid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_consumer_policy_list, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered check keeps a repeated onActivityCreated from registering the same
        // subscriber twice, which EventBus rejects with an exception.
        if (getActivity() != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onInitViews() {
        mPolicyList = (ListView) findViewById(R.id.policy_list);
        mRadioGroup = (RadioGroup) findViewById(R.id.policy_rg);
        mValidPolicyBtn = (RadioButton) findViewById(R.id.valid_policy_rb);
        mOverTimePolicyBtn = (RadioButton) findViewById(R.id.over_time_policy_rb);
        mAllPolicyBtn = (RadioButton) findViewById(R.id.all_policy_rb);
        mAdapter = new PolicyCardAdapter(getActivity());
        mPolicyList.setEmptyView(findViewById(R.id.empty_view));
        // The JSON for all companies is parsed with Gson into a CompanyBean, and only its
        // companies list is kept.
        String result = CompanyBean.getAllCompaniesInfo();
        CompanyBean companyBean = new Gson().fromJson(result, CompanyBean.class);
        mCompanyList = companyBean.companies;

        // Arguments are read without a null check, so the fragment must be created with a Bundle
        // holding "uid" and "aid".
        Uid = getArguments().getString("uid");
        Aid = getArguments().getString("aid");
    }

    @Override
    public void onInitListeners() {
        mPolicyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter behind the list, so it is a policy from
                // whichever filtered list is showing.
                ConsumerInsuranceBean.InsuranceInfo insuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) parent.getItemAtPosition(position);
                // findCompany matches the policy's Company field against the parsed list, and the
                // result is passed on as the "company" extra.
                CompanyBean.Company company = CompanyBean.findCompany(insuranceInfo.Company, mCompanyList);
                Intent intent = new Intent(getActivity(), InsuranceDetailActivity.class);
                intent.putExtra("insurance", insuranceInfo);
                intent.putExtra("company", company);
                intent.putExtra("uid", Uid);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onInitData() {


        // The lookup uses the aid and uid read in onInitViews, so onInitViews must have run before
        // this.
        ConsumerInsuranceBean consumerInsuranceBean = ConsumerInsuranceBean.findInsuranceInfo(Aid, Uid);
        //保单列表数据
        List<ConsumerInsuranceBean.InsuranceInfo> policyList = consumerInsuranceBean.insuranceBean.info;
        // A missing list is replaced by an empty one, so the counts read 0 and the split loop does
        // nothing.
        if (policyList == null) {
            policyList = new ArrayList<>(0);
        }

        final List<ConsumerInsuranceBean.InsuranceInfo> bzzList = new ArrayList<>();
        final List<ConsumerInsuranceBean.InsuranceInfo> ygqList = new ArrayList<>();
        //根据保单状态分为两种list,保障中列表（有效保单）ygqList(过期保单）
        for (ConsumerInsuranceBean.InsuranceInfo insuranceInfo : policyList) {
            if (insuranceInfo.isBaoZhangZhong()) {
                bzzList.add(insuranceInfo);
            } else if (insuranceInfo.isYiShiXiao()) {
                ygqList.add(insuranceInfo);
            }
        }

        final List<ConsumerInsuranceBean.InsuranceInfo> allPolicyList = policyList;
        mOverTimePolicyBtn.setText(String.format("过期保单(%s)", ygqList.size()));
        mValidPolicyBtn.setText(String.format("有效保单(%s)", bzzList.size()));
        mAllPolicyBtn.setText(String.format("全部保单(%s)", allPolicyList.size()));
        // The second setData argument: 0 is lapsed, 1 is in force, 2 is all. The listener is
        // replaced on each reload so that it holds the newly built lists, and every reload shows
        // the list of the button that is checked.
        RadioGroup.OnCheckedChangeListener showChecked = new RadioGroup.OnCheckedChangeListener() {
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
        };
        mRadioGroup.setOnCheckedChangeListener(showChecked);
        // Setting a listener does not call it, so it is called once by hand with the checked id.
        // If no button is checked the id is -1, no case matches and the adapter keeps its earlier
        // data.
        showChecked.onCheckedChanged(mRadioGroup, mRadioGroup.getCheckedRadioButtonId());
        // onCheckedChanged has already given the adapter its list by the time the adapter is
        // attached.
        mPolicyList.setAdapter(mAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so that events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only events of type kUpdatePolicyMsg trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePolicyData(UpdatePolicyDataEvent event) {
        if (event.getType() == UpdatePolicyDataEvent.kUpdatePolicyMsg) {
            onInitData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerPolicyEvent(CustomerPolicyEvent event) {
        // Reloads only for events about this fragment's customer, found by comparing the event's
        // cuid with the uid argument.
        if (event.getCuid().equals(Uid)) {
            onInitData();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getScrollableView() {
        return mPolicyList;
    }
}
