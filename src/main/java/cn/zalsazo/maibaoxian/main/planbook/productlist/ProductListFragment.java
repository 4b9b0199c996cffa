/*
 * Shows the insurance products of one company in a swipe-refresh list and opens the plan-book
 * editor page for a tapped product. The company comes from the "company" argument, from
 * PlanBookViewPagerFragment's company-changed callback, or is re-read when an
 * "rx.updateProductList" RxBus event arrives. Each of these routes goes through loadFromCache,
 * which fills the adapter from ProductBean.getProductByCompanyName. requestProductList is a
 * separate network path: it sends the locally stored version and, only when the server version
 * differs, refreshes the adapter and stores both the response and the new version under
 * "productList" plus the company name.
 */
package cn.zalsazo.maibaoxian.main.planbook.productlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.behavior.LogInfo;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.planbook.PlanBookViewPagerFragment;
import cn.zalsazo.maibaoxian.rxjava.RxBus;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.web.WebActivity;

import com.google.gson.Gson;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ProductListFragment extends BaseFragment implements PlanBookViewPagerFragment.OnCompanyChangedCallback {

    private ListView mProductLv;
    private SwipeRefreshLayout mRefreshLayout;

    private Gson mGson;
    private String mCompany;

    private ProductListAdapter mProductAdapter;

    /**
     * Base address of the editor page; the tapped product's id is appended as the pid value and
     * the result is loaded in WebActivity.
     */
    private static final String PLAN_BOOK_EDITOR
            = "http://planbook-host.example/PlanBook/addApi?pid=";

    /**
     * Endpoint path passed to BrokerJsonRequest.setUrl for the product query in
     * requestProductList.
     */
    public static final String QUERY_PRODUCT = "InquirePolicy/product";

    /**
     * Company whose products are shown; after onInitData it is never null, because a blank Company
     * replaces a missing argument or bus state.
     */
    private CompanyBean.Company companyBean;

    /**
     * Kept so that onDestroy can hand RxBus the same Observable that register returned.
     */
    private Observable<String> mDataOb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogInfo.record(toString());
        mView = inflater.inflate(R.layout.fragment_all_product, null);

        return mView;
    }

    @Override
    public void onInitViews() {
        mProductLv = (ListView) findViewById(R.id.product_list_lv);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
    }

    @Override
    public void onInitListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only clears the spinner here; it does not reload anything.
                mRefreshLayout.setRefreshing(false);
            }
        });
        mProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The cast assumes that ProductListAdapter.getItem returns a ProductBean.Product
                // for each position.
                final ProductBean.Product product = (ProductBean.Product) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), WebActivity.class);

                intent.putExtra("url", PLAN_BOOK_EDITOR + product.id);
                intent.putExtra("title", product.productName);
                intent.putExtra("hideActionBar", false);
                // WebActivity reads these extras: the URL to load, the title text, whether to hide
                // the action bar and whether to check for hijacking.
                intent.putExtra("checkHijack", true);

                startActivity(intent);
            }
        });

        // 监听产品列表更新
        mDataOb = RxBus.get().register("rx.updateProductList", String.class);
        // Delivery is moved to the main thread because onNext touches the adapter and the
        // ListView.
        mDataOb.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // Events can arrive while the fragment is detached; they are dropped then so no
                // views are touched.
                if (isAdded()) {
                    if (null == companyBean) {
                        companyBean = new CompanyBean.Company();
                    }
                    loadFromCache(companyBean.shortname);
                }
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        mProductAdapter = new ProductListAdapter(getActivity());
        mProductLv.setAdapter(mProductAdapter);

        // getArguments() must be non-null here, or the call throws; only the "company" entry may
        // be absent.
        companyBean = (CompanyBean.Company) getArguments().getSerializable("company");
        if (null == companyBean) {
            companyBean = new CompanyBean.Company();
        }
        // Runs after the adapter is attached, so the first list is shown straight from the local
        // product data.
        loadFromCache(companyBean.shortname);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCompanyChanged(CompanyBean.Company company) {
        // Ignores changes that arrive while no activity is attached. When one arrives with an
        // activity, the new company is kept so that later bus events reload the same company.
        if (getActivity() != null) {
            companyBean = company;
            loadFromCache(company.shortname);
        }
    }

    /**
     * Queries the server for a company's products, keyed by the version stored in CacheUtils under
     * "productList" plus the company name.
     */
    private void requestProductList(final String userCompany) {
        mCompany = userCompany;

        StringBuilder sb = new StringBuilder();
        sb.append("version = ").append(CacheUtils.getString("productList" + userCompany) + " \n");
        LogInfo.record("开始请求...\n" + sb.toString() + "\n");

        BrokerBaseRequest request = new BrokerJsonRequest() {
            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            protected CharSequence getSuccessedCode() {
                return "200";
            }
        };

        // For example, a stored "3" sends version 3. A server reply whose version is "3" leaves
        // the list alone, while "4" updates it.
        final int version = Utils.parseInteger(CacheUtils.getString("productList" + userCompany));
        request
                .setUrl(QUERY_PRODUCT)
                .addParams("companyName", userCompany)
                .addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String response) {
                        StringBuilder sb = new StringBuilder();

                        sb.append("\n").append("收到响应...").append("\n").append(response).append("\n");

                        ProductBean productBean = mGson.fromJson(response, ProductBean.class);

                        sb.append("本地版本:" + version).append("\n");
                        sb.append("服务器版本:" + productBean.version).append("\n");

                        // Compares strings, so the int is turned back into text; the adapter is
                        // only refilled when the versions differ.
                        if (!TextUtils.equals(productBean.version, "" + version)) {
                            mProductAdapter.setData(productBean);
                            // The version is only recorded after the response was saved. If the
                            // save fails, the old version is sent again next time and the data is
                            // fetched again.
                            boolean ok = LruCacheHelper.getInstance().save("productList" + userCompany, response, false);
                            if (ok) {
                                CacheUtils.putString("productList" + userCompany, productBean.version);
                            }
                        }
                        mRefreshLayout.setRefreshing(false);
                        LogInfo.record(sb.toString());
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        StringBuilder sb = new StringBuilder();

                        sb.append("errorCode=" + errorCode);

                        String errorMsg = null;

                        LogInfo.record("收到errorCode...\n" + sb.toString() + "\n");

                        // On 304, v() is called with a message and errorMsg stays null. The other
                        // listed codes set a user message.
                        switch (errorCode) {
                            case 304:
                                v("数据未更改，请使用缓存");
                                break;
                            case 4001:
                                errorMsg = "保险公司简称不能为空";
                                break;
                            case 4002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                            case 50001:
                                errorMsg = "非法参数";
                                break;
                            case 50002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                        }

                        // t receives null for 304 and for any code not listed above.
                        t(errorMsg);

                        mRefreshLayout.setRefreshing(false);
                    }
                })
                .request();
    }

    private void loadFromCache(String company) {
        List<ProductBean.Product> list = ProductBean.getProductByCompanyName(company);

        mProductAdapter.setData(list);
        // Jumps back to the top so that switching company does not keep the scroll position of the
        // previous list.
        mProductLv.setSelection(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            LogInfo.record(toString());
        }
    }

    @Override
    public String toString() {
        return "***************产品列表***************";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same tag used in onInitListeners so the bus releases this
        // fragment's subscriber.
        if (null != mDataOb) {
            RxBus.get().unregister("rx.updateProductList", mDataOb);
        }
    }
}
