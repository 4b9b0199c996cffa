/*
 * Manual test screen: a checkbox reports its click and checked-change events through t, and the
 * button launches WebActivity with title "test", a fixed URL and a visible action bar.
 */
package cn.zalsazo.maibaoxian.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

public class WebTestActivity extends BaseActivity {
    /**
     * Fixed page opened by the test button.
     */
    public final static String url = "http://www.google.com/";
    private CheckBox mCheckBox;

    private DatePickerWindow mDatePickerWindow;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_webview);
    }

    @Override public void onInitViews() {
        mCheckBox = (CheckBox) findViewById(R.id.test_webview_cb);
    }

    @Override public void onInitListeners() {
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                t("onClick");
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                t("onCheckedChanged");
            }
        });
        findViewById(R.id.test_webview_btn).setOnClickListener(this);
    }

    @Override public void onInitData() {

    }

    @Override public void onClick(View v) {
        Intent intent =
                new Intent(WebTestActivity.this, WebActivity.class);
        intent.putExtra(WebActivity.WEB_TITLE, "test");
        intent.putExtra(WebActivity.WEB_URL, url);
        // WebActivity hides its action bar by default, so false is passed to exercise the titled
        // layout; all other extras keep their defaults.
        intent.putExtra(WebActivity.HIDE_ACTION_BAR, false);
        startActivity(intent);
    }
}
