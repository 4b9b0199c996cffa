/*
 * Shows the "About us" screen, with the app version read through AndroidUtils.getVersion and a row
 * that opens UserProtocolActivity. The views are looked up in onInitViews, and onInitListeners and
 * onInitData both use those fields, so they must run after it. A single onClick handler serves
 * both the header back button and the protocol row, told apart by view id.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

public class AboutDaidaiActivity extends BaseActivity {

    private LinearLayout llUserProtocol;

    private TextView tvVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_daidai);
    }

    @Override
    public void onInitViews() {
        llUserProtocol = (LinearLayout) findViewById(R.id.user_protocol);
        tvVersion=(TextView) findViewById(R.id.broker_version);
    }

    @Override
    public void onInitListeners() {
        // The activity itself is the click listener, so a tap on the row is routed to onClick by
        // its id user_protocol.
        llUserProtocol.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // The activity is passed along with the title; onClick finishes the activity when it
        // receives a click from header_back_ib.
        setTitle("关于我们", this);
        String version= AndroidUtils.getVersion(this);
        tvVersion.setText(version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.user_protocol:
                Intent intent = new Intent(AboutDaidaiActivity.this, UserProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }
}
