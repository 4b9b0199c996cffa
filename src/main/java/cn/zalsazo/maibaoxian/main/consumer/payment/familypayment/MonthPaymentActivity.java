/*
 * Shows the payments due in one month. The date extra is split into year and month,
 * PaymentCalculateHelper picks from the PaymentInsuranceList extra the policies payable in that
 * month, and MonthPaymentAdapter lists them. The footer sums each policy's CostPrice and the title
 * names the month.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment.familypayment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.payment.utils.helper.PaymentCalculateHelper;
import cn.zalsazo.maibaoxian.utils.Utils;

import java.util.List;

public class MonthPaymentActivity extends BaseActivity {
    private RecyclerView mMonthPaymentView;
    private TextView mTotalPayment;
    private MonthPaymentAdapter mMonthPaymentAdapter;
    private List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_payment);

        enableSystemBarTint();
    }

    @Override
    public void onInitViews() {
        mMonthPaymentView = (RecyclerView) findViewById(R.id.recycleview_month_payment);
        mTotalPayment = (TextView) findViewById(R.id.tv_total_payment);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        mMonthPaymentView.setLayoutManager(new LinearLayoutManager(this));
        mMonthPaymentAdapter = new MonthPaymentAdapter();
        mMonthPaymentView.setAdapter(mMonthPaymentAdapter);
        // Unchecked cast of the serialized list passed by the caller.
        List<ConsumerInsuranceBean.InsuranceInfo> mInsuranceBeanList = (List<ConsumerInsuranceBean.InsuranceInfo>) getIntent().getSerializableExtra("PaymentInsuranceList");

        String date = getIntent().getStringExtra("date");
        // The character class splits on 年, the comma or 月, so a string shaped like Y年M月 gives [Y,
        // M].
        String[] args = date.split("[年,月]");

        // With fewer than two parts nothing is loaded and the title stays unset.
        if (args.length >= 2) {
            int currentYear = Utils.String2Int(args[0]);
            int currentMonth = Utils.String2Int(args[1]);
            PaymentCalculateHelper helper=new PaymentCalculateHelper(mInsuranceBeanList);
            mInsuranceList=helper.getMonthPayList(currentYear,currentMonth);
            mMonthPaymentAdapter.setData(mInsuranceList, currentMonth, currentYear);
            double totalPayment = 0;
            for (int i = 0; i < mInsuranceList.size(); i++) {
                // Each price is parsed from its CostPrice string and summed as a double, then
                // formatted as money with 元.
                double price = Utils.string2Double(mInsuranceList.get(i).SpecilInfo.paymentInformation.CostPrice);
                totalPayment += price;
            }
            mTotalPayment.setText("总计：" + Utils.moneyFormat(String.valueOf(totalPayment)) + "元");
            setTitle(currentMonth + "月缴费详情", this);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back
            case R.id.header_back_ib:
                finish();
                break;
        }
    }
}
