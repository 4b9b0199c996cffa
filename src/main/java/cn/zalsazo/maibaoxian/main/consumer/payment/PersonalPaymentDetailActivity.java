/*
 * Shows one named person's payments for an account month by month, with the current calendar
 * year's total in the title area. onInitViews reads the name and both ids from the Intent and
 * finishes when no name came in. onInitData groups the account's policies by person and takes the
 * named person's list. It feeds that list's per-month data from
 * InsurancePaymentHelper.loadPersonPaymentData to a PersonalPaymentAdapter and has
 * PaymentCalculateHelper compute the year total. Every month group then opens at once.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.InsurancePaymentHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PersonalPaymentDetailActivity extends BaseActivity {

    private PersonalPaymentAdapter mPaymentDetailAdapter;
    private ExpandableListView mPaymentExpanLv;

    private TextView mTitleMoneyTV;

    private String mName;
    private String Uid, Aid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_payment);

        enableSystemBarTint();
    }

    @Override
    public void onInitViews() {
        setTitle("年缴保费", this);
        mPaymentExpanLv = (ExpandableListView) findViewById(R.id.expanlv_payment_detail);
        mPaymentExpanLv.setEmptyView(findViewById(R.id.empty));
        mTitleMoneyTV = (TextView) findViewById(R.id.title_tv);

        Intent intent = getIntent();
        mName = intent != null ? intent.getStringExtra("name") : "";
        Uid = intent != null ? intent.getStringExtra("uid") : "";
        Aid = intent != null ? intent.getStringExtra("aid") : "";
        // finish() only ends the activity later; the rest of this method still runs.
        if (TextUtils.isEmpty(mName)) {
            finish();
        }
    }

    @Override
    public void onInitListeners() {
        
    }

    @Override
    public void onInitData() {
        // Depends on Aid, Uid and the views set up in onInitViews, so that method must run first.
        ConsumerInsuranceBean consumerInsuranceBean = ConsumerInsuranceBean.findInsuranceInfo(Aid, Uid);
        List<ConsumerInsuranceBean.InsuranceInfo> list = consumerInsuranceBean.insuranceBean.info;

        Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> map = InsurancePaymentHelper.getAllContactByInsuranceList(list);
        // A name that has no policies gives null here, and that null is passed as is to both
        // helpers.
        List<ConsumerInsuranceBean.InsuranceInfo> personList = map.get(mName);

        mPaymentDetailAdapter = new PersonalPaymentAdapter(this);
        mPaymentDetailAdapter.setDate(InsurancePaymentHelper.loadPersonPaymentData(personList));
        mPaymentExpanLv.setAdapter(mPaymentDetailAdapter);
        // The title total covers only the current calendar year from the device clock, while the
        // list shows every month key the helper returned.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        PaymentCalculateHelper helper = new PaymentCalculateHelper(personList);
        double mTotalPay = helper.calculateYear(currentYear);

        mTitleMoneyTV.setText(Utils.moneyFormat(""+mTotalPay));
        // 默认展开所有分组
        int groupCount = mPaymentDetailAdapter.getGroupCount();
        // Expanding each group from 0 up to the count shows every child row without a tap.
        for (int i = 0; i < groupCount; i++) {
            mPaymentExpanLv.expandGroup(i);
        }

        // Visibility depends on the group count, not on the year total. The empty view shows only
        // when there are no months to list.
        if (groupCount <= 0) {
            mPaymentExpanLv.setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            mPaymentExpanLv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.header_back_ib:
                finish();
                break;
        }
    }
}
