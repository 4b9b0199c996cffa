/*
 * Shows one policy's details in a WebView that loads a local page found through CheckAssets. Data
 * reaches the page through a JavaScript bridge named bxdd_android. The policy, customer Uid and
 * company come from the fragment arguments, under keys defined by InsuranceDetailActivity. The
 * page calls getPolicyData and getCompanyInfo with a JSON string that names a callback, and each
 * reply is delivered by loading a javascript: URL that calls it. While its view exists, the
 * fragment listens on EventBus for CustomerPolicyEvent, swaps in the updated policy and reloads
 * the page.
 */
package cn.zalsazo.maibaoxian.main.consumer.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.CustomerPolicyEvent;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.module.CheckAssets;
import cn.zalsazo.maibaoxian.web.BrokerChromeClient;
import cn.zalsazo.maibaoxian.web.BrokerJsInterface;
import cn.zalsazo.maibaoxian.web.BrokerWebviewClient;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectriDetailFragment extends BaseFragment {
    /**
     * onCustomerPolicyEvent replaces this when a matching update arrives, so getPolicyData serves
     * the newest copy.
     */
    private ConsumerInsuranceBean.InsuranceInfo mInsuranceInfo;
    private String mUid;
    private CompanyBean.Company mCompany;
    private WebView mWebView;
    private Gson mGson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        mView = LayoutInflater.from(getActivity()).inflate(R.layout.electric_detail_fragment, null);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while its
        // view exists.
        EventBus.getDefault().register(this);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInitViews() {
        mWebView = (WebView)findViewById(R.id.insurance_detail_webview);
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        // Expects arguments set by InsuranceDetailActivity's pager adapter, which passes the
        // activity's intent extras.
        Bundle bundle = getArguments();
        mInsuranceInfo = (ConsumerInsuranceBean.InsuranceInfo) bundle.getSerializable(InsuranceDetailActivity.INSURANCE_INFO);
        mUid = bundle.getString(InsuranceDetailActivity.UID);
        mCompany = (CompanyBean.Company) bundle.getSerializable(InsuranceDetailActivity.COMPANY_INFO);

        // webview settings
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        String ua = webSettings.getUserAgentString();
        // Appends the app name and version to the default user agent string.
        ua += " MaiBaoXian/" + AndroidUtils.getVersion(getActivity());
        webSettings.setUserAgentString(ua);
        // LOAD_NO_CACHE makes every load, including the reload after an update, skip the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.addJavascriptInterface(new MyJavaScriptInterface((BaseActivity) getActivity(), mWebView), "bxdd_android");
        mWebView.setWebViewClient(new BrokerWebviewClient());
        mWebView.setWebChromeClient(new BrokerChromeClient());

        String url = CheckAssets.getFilePath("policyDetail", "page.html");
        mWebView.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Subscribe
    public void onCustomerPolicyEvent(CustomerPolicyEvent event) {
        // Ignores events for other customers or other policies.
        if (!event.getCuid().equals(mUid) || !event.getPid().equals(mInsuranceInfo.id)) {
            return;
        }

        ConsumerBean customer = CustomerManager.getInstance().getCustomer(mUid);
        ConsumerInsuranceBean policyList = CustomerManager.getInstance().getCustomerPolicy(customer);

        // Nothing changes if the customer has no loaded policy list.
        if (policyList == null || policyList.insuranceBean == null || Utils.isEmpty(policyList.insuranceBean.info)) {
            return;
        }

        // Matches on id. If no entry matches, the old info is kept and the page still reloads.
        for (ConsumerInsuranceBean.InsuranceInfo info : policyList.insuranceBean.info) {
            if (info.id.equals(mInsuranceInfo.id)) {
                mInsuranceInfo = info;
                break;
            }
        }

        mWebView.reload();
    }

    private class MyJavaScriptInterface extends BrokerJsInterface {

        public MyJavaScriptInterface(BaseActivity activity, WebView webview) {
            super(activity, webview);
        }

        @JavascriptInterface
        public void getPolicyData(final String params){

            // JavascriptInterface methods are called on a WebView background thread, so the work
            // is posted to the WebView's own thread before mWebView is touched.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // get the callback function name
                        JSONObject json = new JSONObject(params);
                        // If params has no callback key, a JSONException is thrown and printed,
                        // and no reply is sent.
                        String cbFuncName = json.getString("callback");

                        // The policy is serialized with Gson and then wrapped as {"data": ...} for
                        // the page.
                        String data = mGson.toJson(mInsuranceInfo);
                        JSONObject dataObj = new JSONObject(data);

                        String transObj = new JSONObject().put("data", dataObj).toString();

                        // The JSON goes through Utils.moveSingleQuotes because it is embedded
                        // inside single quotes in the javascript: call.
                        String js = String.format("javascript:%s('%s')", cbFuncName, Utils.moveSingleQuotes(transObj));
                        mWebView.loadUrl(js);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getCompanyInfo(final String params) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(params);
                        // The value is not used, but a missing name key throws and stops the
                        // reply.
                        json.getString("name");
                        String cbFuncName = json.getString("callback");

                        String tel = mCompany.phone;
                        String website = mCompany.website;

                        // Reply keys are tel and url, taken from the company's phone and website.
                        Map<String, String> company = new HashMap<String, String>();
                        company.put("tel", tel);
                        company.put("url", website);

                        String js = String.format("javascript:%s('%s')", cbFuncName, Utils.moveSingleQuotes(new JSONObject(company).toString()));
                        mWebView.loadUrl(js);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
