/*
 * Shows the policies that fall due in one month for one account, either for everyone on it or for
 * one named person, with that month's total in the title area. onCreate reads the name, the
 * year-month text and both ids from the Intent, and parses the year and month from the text.
 * onInitViews builds the list, telling the adapter whether a person's name came in. onInitData
 * loads the account's policies and narrows them to that person when a name was given. It then asks
 * PaymentCalculateHelper for that month's policies and total, and swaps the list for the empty
 * view when nothing is due.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.policycard.MonthPayRecyclerAdapter;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.InsurancePaymentHelper;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.List;
import java.util.Map;

public class MonthPayActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private MonthPayRecyclerAdapter mRecyclerAdapter;
    private int mYear, mMonth;
    private TextView mTitleMoneyTV;
    private String Uid, Aid, mYearMonth;
    private String mPersonalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_month_pay);
        enableSystemBarTint();
        Intent intent = getIntent();
        mPersonalName = intent != null ? intent.getStringExtra("name") : "";
        mYearMonth = intent != null ? intent.getStringExtra("yearMonth") : "";
        Uid = intent != null ? intent.getStringExtra("uid") : "";
        Aid = intent != null ? intent.getStringExtra("aid") : "";
        // The character class matches 年, a comma or 月, so "2017年3月" splits into ["2017", "3"]
        // because trailing empty parts are dropped; a null year-month gives no parts and leaves
        // mYear and mMonth at 0.
        String[] yearMonth = mYearMonth != null ? mYearMonth.split("[年,月]") : new String[0];
        if (yearMonth.length >= 2) {
            mYear = Utils.String2Int(yearMonth[0]);
            mMonth = Utils.String2Int(yearMonth[1]);
            // This check runs only when the text split into at least two parts; otherwise the
            // activity stays open with year and month still 0.
            if (TextUtils.isEmpty(Uid) || TextUtils.isEmpty(Aid) || TextUtils.isEmpty(mYearMonth)) {
                finish();
            }
        }
    }

    @Override
    public void onInitViews() {
        setTitle(mMonth + "月缴费", this);
        mTitleMoneyTV = (TextView) findViewById(R.id.title_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The flag is true only when a person's name came in through the Intent; the raw
        // year-month text is handed over next.
        mRecyclerAdapter = new MonthPayRecyclerAdapter(this, !TextUtils.isEmpty(mPersonalName));
        mRecyclerAdapter.setYearMonth(mYearMonth);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        // Uses mRecyclerView, mTitleMoneyTV and the adapter, so onInitViews must have run before
        // this method.
        ConsumerInsuranceBean consumerInsuranceBean = ConsumerInsuranceBean.findInsuranceInfo(Aid, Uid);
        List<ConsumerInsuranceBean.InsuranceInfo> list = consumerInsuranceBean.insuranceBean.info;
        if (!TextUtils.isEmpty(mPersonalName)) {
            // Groups the account's policies by person and keeps only the named person's list; a
            // name missing from the map gives null, which goes on to the helper as is.
            Map<String, List<ConsumerInsuranceBean.InsuranceInfo>> map = InsurancePaymentHelper.getAllContactByInsuranceList(list);
            list = map.get(mPersonalName);
        }

        PaymentCalculateHelper helper = new PaymentCalculateHelper(list);
        List<ConsumerInsuranceBean.InsuranceInfo> monthPayList = helper.getCurrentMonthPayList(mYear, mMonth);
        // A null list and an empty list both count as nothing due, and the total is only computed
        // when there is something to show.
        if (monthPayList == null || monthPayList.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            double monthPayed = helper.calculateMonth(mYear, mMonth);
            // The double becomes text before formatting, so 1200.0 reaches moneyFormat as
            // "1200.0".
            mTitleMoneyTV.setText(Utils.moneyFormat("" + monthPayed));
            mRecyclerAdapter.setData(monthPayList);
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
