/*
 * Shows the products of one insurance company and returns the product the user taps to the
 * activity that started this screen. onInitData reads the company from the launching Intent,
 * titles the page with its short name, binds the list adapter and calls requestProductList. That
 * method first shows any product JSON cached in LruCacheHelper, then sends the cached version
 * number to the server. A reply whose version differs replaces the list and updates both the
 * cached JSON and the stored version. Tapping a row sends the product back under result code
 * PRODUCT_SELECTED and closes the screen.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.planbook.productlist.ProductListAdapter;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

/**
 * 保险公司产品界面
 */
public class CompanyProductActivity extends BaseActivity {

    /**
     * Result code passed to setResult when a product is picked, so the caller can tell a selection
     * apart from other results.
     */
    public static final int PRODUCT_SELECTED = 100;
    private Gson mGson;
    private CompanyBean.Company mCompany;
    private ProductBean mProductBean;
    private ProductListAdapter mProductAdapter;
    private ListView mCompanyProductLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

    }

    @Override
    public void onInitViews() {
        mCompanyProductLv = (ListView) findViewById(R.id.list_compancy_product);
    }

    @Override
    public void onInitListeners() {
        mCompanyProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is cast to ProductBean.Product and returned in the extra "product",
                // alongside result code PRODUCT_SELECTED.
                ProductBean.Product product = (ProductBean.Product) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("product", product);
                setResult(PRODUCT_SELECTED, intent);
                finish();
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();

        // The Intent must carry a CompanyBean.Company under "company"; if it does not, mCompany is
        // null and the next line throws.
        mCompany = (CompanyBean.Company) this.getIntent().getSerializableExtra("company");
        // A short name such as "ABC" gives the title "ABC产品".
        setTitle(String.format("%s产品", mCompany.shortname), this);
        mProductAdapter = new ProductListAdapter(this);
        mCompanyProductLv.setAdapter(mProductAdapter);
        // The short name is both the request parameter and the suffix of both cache keys used in
        // requestProductList.
        requestProductList(mCompany.shortname);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.header_back_ib:
                finish();
                break;
        }
    }

    /**
     *
     * 请求产品列表
     */
    private void requestProductList(final String company) {
        // For company "ABC" the key is "productListABC"; the same key is used for the stored
        // version in CacheUtils.
        String result = LruCacheHelper.getInstance().get("productList" + company, false);
        // With no cached JSON the list starts empty and the stored version is reset to "0", so the
        // request below sends version 0 instead of a version that has no matching cached data.
        if (TextUtils.isEmpty(result)) {
            mProductBean = new ProductBean();
            CacheUtils.putString("productList" + company, "0");
        } else {
            mProductBean = mGson.fromJson(result, ProductBean.class);
        }
        // Cached or empty data is shown at once, before the network reply arrives.
        mProductAdapter.setData(mProductBean);
        BrokerBaseRequest request = new BrokerJsonRequest(this) {

            @Override
            protected CharSequence getSuccessedCode() {
                return "200";
            }

        };
        // Version of the cached list, parsed from the CacheUtils string; after an empty cache it
        // is "0", so 0 is sent.
        final int  version = Utils.parseInteger(CacheUtils.getString("productList" + company));
        request.setUrl("InquirePolicy/product")
                .addParams("companyName", company)
                .addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String json) {
                        ProductBean productBean = mGson.fromJson(json, ProductBean.class);
                        // The shown list is replaced only when the reply's version differs from
                        // the version that was sent.
                        if (!TextUtils.equals(productBean.version, version + "")) {
                            mProductBean = productBean;
                            mProductAdapter.setData(mProductBean);
                            // The stored version is advanced only when the JSON was saved, which
                            // keeps the version and the cached list in step; if the save fails,
                            // the next request sends the old version again.
                            boolean flag = LruCacheHelper.getInstance().save("productList" + company, json, false);
                            if (flag) {
                                CacheUtils.putString("productList"+company, mProductBean.version);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;
                        switch (errorCode) {
                            // 304 is only logged and errorMsg stays null, so the list already on
                            // screen, taken from the cache, remains.
                            case 304:
                                v("数据未更改，请使用缓存");
                                break;
                            case 50001:
                                errorMsg = "非法参数";
                                break;
                            case 4001:
                                errorMsg = "保险公司简称不能为空";
                                break;
                            case 4002:
                            case 50002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                        }
                        // errorMsg is still null for 304 and for any error code not listed above.
                        t(errorMsg);
                    }
                })
                .request();
    }
}
