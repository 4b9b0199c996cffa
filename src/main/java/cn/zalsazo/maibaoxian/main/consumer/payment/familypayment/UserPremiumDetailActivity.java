/*
 * Shows one name's policies and that name's premium total for the current calendar year.
 * onInitData reads the name and the policy list from the intent, then regroups the list by contact
 * with InsurancePaymentHelper.getAllContactByInsuranceList and takes the group for that name. It
 * turns that group into rows with getPersonalListForYear for UserPremiumAdapter and totals it with
 * PaymentCalculateHelper.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.bean.UserInsuranceInfo;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.InsurancePaymentHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class UserPremiumDetailActivity extends BaseActivity {

    private RecyclerView mRecycleview;
    private UserPremiumAdapter mUserPremiumAdapter;
    private HashMap<String, List<InsuranceInfo>> mInsuranceBeanMap;
    private TextView mTvPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_premium_detail);
        enableSystemBarTint();
    }

    @Override
    public void onInitViews() {
        mRecycleview = (RecyclerView) findViewById(R.id.recycleview_user_premium);
        mTvPremium = (TextView) findViewById(R.id.tv_total_payment);

    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onClick(View view) {
        // Only the header back button is handled; it closes this screen.
        switch (view.getId()){
            case R.id.header_back_ib:
                UserPremiumDetailActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onInitData() {
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)){
            // Without a name the title is left as is.
            setTitle(name+"保费详情",this);
        }
        // The adapter is attached before any data; setData below fills and sorts it.
        mUserPremiumAdapter = new UserPremiumAdapter();
        mRecycleview.setLayoutManager(new LinearLayoutManager(this));
        mRecycleview.setAdapter(mUserPremiumAdapter);

        // Expects the list PremiumSummaryFragment puts under this key, not the map
        // PaymentDetailActivity receives under the same key.
        List<InsuranceInfo> list = (List<InsuranceInfo>) getIntent().getSerializableExtra(PaymentDetailActivity.PAYMENT_INSURANCE_LIST);
        mInsuranceBeanMap = InsurancePaymentHelper.getAllContactByInsuranceList(list);
        List<InsuranceInfo> mInsuranceList = mInsuranceBeanMap.get(name);
        List<UserInsuranceInfo> userList = InsurancePaymentHelper.getPersonalListForYear(mInsuranceList);
        mUserPremiumAdapter.setData(userList);
        PaymentCalculateHelper calculateHelper = new PaymentCalculateHelper(mInsuranceList);
        Calendar current = Calendar.getInstance();
        int year = current.get(Calendar.YEAR);
        double TotalPremoum = calculateHelper.calculateYear(year);
        // The label is shown even for a zero total, unlike PremiumSummaryFragment, which hides it.
        mTvPremium.setText("总计："+Utils.moneyFormat(TotalPremoum+"") +"元");
    }
}
