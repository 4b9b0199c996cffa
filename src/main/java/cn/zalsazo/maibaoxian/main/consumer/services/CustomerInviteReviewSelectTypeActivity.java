/*
 * Lets the user choose between a new customer and an existing one, and opens the matching screen
 * for the policy photo flow.
 */
package cn.zalsazo.maibaoxian.main.consumer.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

public class CustomerInviteReviewSelectTypeActivity extends BaseActivity {

    /**
     * Both views are clickable rows handled by this activity's onClick.
     */
    private View mNewCustomer;
    private View mOldCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_invite_review_select_type);
    }

    @Override
    public void onInitViews() {
        mNewCustomer = findViewById(R.id.new_customer);
        mOldCustomer = findViewById(R.id.old_customer);
    }

    @Override
    public void onInitListeners() {
        mNewCustomer.setOnClickListener(this);
        mOldCustomer.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("邀请客户保单检视", this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Neither screen is started for result, so this menu stays beneath them on the back stack.
        switch (v.getId()){
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.new_customer:  //新客户: 跳转到录入客户手机号界面
                intent = new Intent(this,ConsumerTakePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.old_customer:  //老客户: 跳转到客户列表选择客户
                intent = new Intent(this,CustomerTakePhotoSelectCustomerActivity.class);
                startActivity(intent);
                break;
        }
    }
}
