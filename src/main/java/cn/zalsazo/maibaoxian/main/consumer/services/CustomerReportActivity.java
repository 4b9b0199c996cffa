/*
 * Shows a feedback menu of three entries, and each entry opens FeedBackActivity with the logged-in
 * user read from the in-memory cache. onInitListeners uses the views found in onInitViews, so
 * those lookups must run first or the listener calls fail on null views.
 */
package cn.zalsazo.maibaoxian.main.consumer.services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.main.mine.FeedBackActivity;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

public class CustomerReportActivity extends BaseActivity {

    private View          mReportReview;
    private View          mReportAlgorithn;
    private View          mReportDemand;
    private LoginBean     mLoginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_report);
    }

    @Override
    public void onInitViews() {
        mReportReview = findViewById(R.id.report_review);
        mReportAlgorithn = findViewById(R.id.report_algorithm);
        mReportDemand = findViewById(R.id.report_demand);
    }

    @Override
    public void onInitListeners() {
        mReportReview.setOnClickListener(this);
        mReportAlgorithn.setOnClickListener(this);
        mReportDemand.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        setTitle("我要反馈", this);
        // The cached login entry is JSON. When it is missing or empty, a blank LoginBean is used
        // instead, so the "userInfo" extra is never null.
        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
        if (!TextUtils.isEmpty(userInfoStr)) {
            mLoginBean = mGson.fromJson(userInfoStr, LoginBean.class);
        } else {
            mLoginBean = new LoginBean();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button ends the screen.
            case  R.id.header_back_ib:
                finish();
                break;
            // All three entries open the same screen with the same extra, so FeedBackActivity gets
            // no sign of which entry was tapped.
            case R.id.report_review:
            case R.id.report_algorithm:
            case R.id.report_demand:
                Intent intent = new Intent(this, FeedBackActivity.class);
                intent.putExtra("userInfo",mLoginBean);
                startActivity(intent);
                break;
        }
    }
}
