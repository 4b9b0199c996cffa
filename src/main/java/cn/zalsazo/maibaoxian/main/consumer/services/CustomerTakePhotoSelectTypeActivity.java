/*
 * Offers two ways to start a policy photo for a customer: a new customer goes to
 * ConsumerTakePhoneActivity and an existing one to the picker
 * CustomerTakePhotoSelectCustomerActivity. Neither path attaches extras, and the header back
 * button closes the screen.
 */
package cn.zalsazo.maibaoxian.main.consumer.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

public class CustomerTakePhotoSelectTypeActivity extends BaseActivity {
    private View mNewCustomer;
    private View mOldCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customera_take_photo_select_type);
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
        // This activity is passed along with the title, and onClick handles the header back
        // button.
        setTitle("帮客户拍保单",this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.header_back_ib:
                finish();
                break;
            case R.id.new_customer:
                Intent newIntent = new Intent(this, ConsumerTakePhoneActivity.class);
                startActivity(newIntent);
                break;
            // An existing customer is first chosen from the list, and that screen then opens the
            // photo step.
            case R.id.old_customer:
                Intent oldIntent = new Intent(this,CustomerTakePhotoSelectCustomerActivity.class);
                startActivity(oldIntent);
                break;

        }
    }
}
