package cn.zalsazo.maibaoxian.appcommon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.utils.ActivityStack;
import cn.zalsazo.maibaoxian.version.CheckVersion;
import cn.zalsazo.maibaoxian.version.interfaces.OnCheckCallback;
import cn.zalsazo.maibaoxian.version.module.CheckUserInfo;

import com.google.gson.Gson;

/**
 * Base of the app's screens. onInitViews, onInitListeners and onInitData run once, after the
 * subclass's onCreate has finished (from onPostCreate). Also keeps the activity stack, the
 * background flag and the common header (header_back_ib, header_title_tv, header_right_text,
 * header_right_iv, header_right_iv_2): back finishes and header_right_text calls onClick until a
 * setter gives them other listeners.
 */
public abstract class BaseActivity extends BrokerFragmentActivity implements InitializationInterface {
    protected Gson mGson = new Gson();
    protected TextView mRightTv;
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
            View back = findViewById(R.id.header_back_ib);
            // header_back_ib finishes unless onCreate already gave it a listener
            if (back != null && !back.hasOnClickListeners()) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
            // header_right_text goes to this screen's onClick unless given another listener
            mRightTv = (TextView) findViewById(R.id.header_right_text);
            if (mRightTv != null && !mRightTv.hasOnClickListeners()) {
                mRightTv.setOnClickListener(this);
            }
            onInitViews();
            onInitListeners();
            onInitData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (activityStarted()) {
            enterIntoForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStopped(isChangingConfigurations());
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getStack().remove(this);
        super.onDestroy();
    }

    /**
     * Called when the app comes back from the background; a logged-in user's data is synced again.
     * Screens shown before login override it with an empty body.
     */
    protected void enterIntoForeground() {
        if (BrokerApplication.IS_LOGIN) {
            CheckVersion.getInstance().checkVersion();
        }
    }

    /** Starts the use-time window (launch screen). */
    protected void setAppStartTime() {
        markAppStartTime();
    }

    /** Asks user/info again and hands the merged info to onUserInfoUpdate. */
    protected void updateUserInfo() {
        new CheckUserInfo().setOnCheckCallback(new OnCheckCallback() {
            @Override
            public void onCheckVersionSucceed(String result) {
                LoginBean bean = mGson.fromJson(result, LoginBean.class);
                if (bean != null && !isFinishing()) {
                    onUserInfoUpdate(bean);
                }
            }

            @Override
            public void onCheckVersionFailed(int errorCode) {
            }
        }).startCheck();
    }

    /** Passes new user info to the fragments this activity holds. */
    protected void onUserInfoUpdate(LoginBean loginBean) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onUserInfoUpdate(loginBean);
            }
        }
    }

    public void setTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /** Title plus a listener for header_back_ib in place of finishing. */
    public void setTitle(String title, View.OnClickListener backListener) {
        setTitle(title);
        View back = findViewById(R.id.header_back_ib);
        if (back != null) {
            back.setOnClickListener(backListener);
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        mRightTv = (TextView) findViewById(R.id.header_right_text);
        if (mRightTv != null) {
            mRightTv.setText(text);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(listener);
        }
    }

    public void setRightImg(int res, View.OnClickListener listener) {
        showRightImg(R.id.header_right_iv, res, listener);
    }

    /** First pair in header_right_iv, second in header_right_iv_2. */
    public void setRightImg(int res, View.OnClickListener listener, int res2, View.OnClickListener listener2) {
        showRightImg(R.id.header_right_iv, res, listener);
        showRightImg(R.id.header_right_iv_2, res2, listener2);
    }

    private void showRightImg(int id, int res, View.OnClickListener listener) {
        ImageView iv = (ImageView) findViewById(id);
        if (iv != null) {
            iv.setImageResource(res);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(listener);
        }
    }

    public void setViewVisibility(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setViewInvisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setStatusBarTintColor(int color) {
        tintStatusBar(this, color);
    }

    public void enableSystemBarTint() {
        enableTint(this);
    }

    protected void t(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void v(String msg) {
        if (BrokerApplication.DEBUG && msg != null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }
}
