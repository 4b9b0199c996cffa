/*
 * Shows plan-book receipts. onInitData attaches a PlanBookReceiptAdapter, shows any cached
 * response, then requests fresh data and passes the cached version along. A successful response is
 * parsed, shown and saved through LruCacheHelper under "planbookReceipt". Its version is stored
 * only if that save succeeds. Tapping a row opens WebActivity with that receipt's url.
 */
package cn.zalsazo.maibaoxian.main.planbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.PlanbookReceiptBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.web.WebActivity;

import com.google.gson.Gson;

/**
 * 计划书回执列表
 */
public class PlanbookReceiptActivity extends BaseActivity{

    private static final String URL  = "https://broker.insurer.example/PlanBook/scanList";
    private ListView mListView;
    private PlanBookReceiptAdapter mAdapter;
    private PlanbookReceiptBean mReceiptBean;
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planbook_receipt);
    }

    @Override
    public void onInitViews() {
        mListView = (ListView)findViewById(R.id.listview_receipt);
        // The empty view is shown whenever the adapter's count is 0, including before any data
        // arrives.
        mListView.setEmptyView(findViewById(R.id.plan_book_empty_view));
    }

    @Override
    public void onInitListeners() {
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so the position refers to
                // the sorted list.
                PlanbookReceiptBean.PlanbookReceipt planbookReceipt = (PlanbookReceiptBean.PlanbookReceipt)parent.getItemAtPosition(position);
                Intent intent = new Intent(PlanbookReceiptActivity.this, WebActivity.class);
                intent.putExtra("title","查看回执");
                intent.putExtra("url", planbookReceipt.url);
                intent.putExtra("hideActionBar", false);
                intent.putExtra("checkHijack", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {
        setTitle("回执");
        mAdapter = new PlanBookReceiptAdapter(this);
        mListView.setAdapter(mAdapter);
        mGson = new Gson();
        // The cache is read before the request is sent. The cached list stays on screen until a
        // successful response replaces it through setData.
        loadFromCache();
        request();
    }

    private void request() {
        // A missing or empty stored version is sent as "0".
        String version = CacheUtils.getPeronalStr("planbookReceipt");
        version = TextUtils.isEmpty(version) ?
                "0": version;

        BrokerJsonRequest jsonRequest = new BrokerJsonRequest(this);
        jsonRequest.setUrl(URL).addParams("version", version).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSucceed(String string) {
                v(string);
                mReceiptBean = mGson.fromJson(string,PlanbookReceiptBean.class);
                mAdapter.setData(mReceiptBean);
                // The version is stored only when the body was saved. This keeps the stored
                // version and the cached body from the same response.
                boolean result = LruCacheHelper.getInstance().save("planbookReceipt", string);
                if (result) {
                    CacheUtils.putPersonalStr("planbookReceipt", mReceiptBean.version);
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }
        }).request();
    }

    private void loadFromCache() {
        String result = LruCacheHelper.getInstance().get("planbookReceipt");
        // With nothing cached, an empty bean is shown and the stored version is reset to "0". The
        // next request then sends version 0.
        if(TextUtils.isEmpty(result)){
            mReceiptBean  = new PlanbookReceiptBean();
            CacheUtils.putPersonalStr("planbookReceipt","0");
        }else{
            mReceiptBean = mGson.fromJson(result, PlanbookReceiptBean.class);
        }

        mAdapter.setData(mReceiptBean);
        mAdapter.setData(mReceiptBean);
    }

    @Override
    public void onClick(View v) {

    }
}
