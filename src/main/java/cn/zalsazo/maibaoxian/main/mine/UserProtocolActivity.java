/*
 * Shows the bundled user data agreement page, loaded from the app's assets into a WebView, with a
 * back button that closes the screen.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

public class UserProtocolActivity extends BaseActivity {

    private WebView show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_protocol);
    }

    @Override
    public void onInitViews() {
        show= (WebView) findViewById(R.id.webView1);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("用户数据协议", this);

        loadForFile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_ib:
                finish();
                break;
        }
    }

    private void loadForFile() {

        show.loadUrl("file:///android_asset/protocol.html");
    }

}
