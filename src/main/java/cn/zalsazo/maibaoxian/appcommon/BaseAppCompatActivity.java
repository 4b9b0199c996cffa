package cn.zalsazo.maibaoxian.appcommon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.utils.ActivityStack;

/**
 * AppCompatActivity counterpart of BaseActivity (for screens with design widgets): same init
 * order, activity stack, background flag, header title and toast.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements InitializationInterface {
    private boolean mInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getStack().add(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!mInitialized) {
            mInitialized = true;
            onInitViews();
            onInitListeners();
            onInitData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BrokerFragmentActivity.activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BrokerFragmentActivity.activityStopped(isChangingConfigurations());
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getStack().remove(this);
        super.onDestroy();
    }

    /** Sets header_title_tv; header_back_ib goes to onClick. */
    public void setTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        View back = findViewById(R.id.header_back_ib);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    public void enableSystemBarTint() {
        BrokerFragmentActivity.enableTint(this);
    }

    protected void t(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
