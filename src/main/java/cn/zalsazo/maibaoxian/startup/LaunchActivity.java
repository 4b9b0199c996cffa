/*
 * Splash screen shown while startup work begins. When data initialisation runs, it starts
 * BrokerService to copy assets. It refreshes the cache when compareVersion of the cached version
 * against the app's version info returns a positive value. After two seconds it opens the login
 * screen or the main screen, depending on whether a user id is cached.
 */
package cn.zalsazo.maibaoxian.startup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.updateapp.UpdateHelper;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

/**
 * 启动页
 */
public class LaunchActivity extends BaseActivity {

    /*启动页停留的时间*/
    private static final int INTERVAL = 2 * 1000;

    private final Handler mJumpHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        setAppStartTime();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending jump so it cannot start an activity after this one is destroyed.
        mJumpHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void enterIntoForeground() {

    }

    @Override
    public void onInitViews() {

    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setStatusBarTintColor(Color.WHITE);
        Intent loadResourceIntent = new Intent(this,BrokerService.class);
        loadResourceIntent.setAction(BrokerService.ACTION_NAME);
        // The TYPE extra is required, because BrokerService ignores intents without it.
        loadResourceIntent.putExtra(BrokerService.TYPE,BrokerService.TYPE_LOAD_RESOURCE_FOR_INIT);
        startService(loadResourceIntent);

        //比较本地记录的版本与当前版本，需要时更新缓存
        String version = CacheUtils.getString("current_version");
        int result = UpdateHelper.getHelper().compareVersion(version,BrokerApplication.VERSION_INFO);
        if (result > 0) {
            CacheUtils.update();
        }

        jump2Login();
    }

    /*延时后跳转到登录界面或主界面*/
    private void jump2Login() {
        // The handler was created with the activity on the main thread, so the jump runs on the UI
        // thread after INTERVAL (2000 ms).
        mJumpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String currentAlias = CacheUtils.getString("current_uid");
                // Only current_uid is checked here. An empty or missing value sends the user to
                // login.
                Class c = TextUtils.isEmpty(currentAlias) ? LoginActivity.class : MainActivity.class;
                Intent intent = new Intent(LaunchActivity.this, c);
                startActivity(intent);
                finish();
            }
        }, INTERVAL);
    }
}
