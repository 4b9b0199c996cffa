/*
 * Shows the list of combined-product plan books for one insurance company, first from a local
 * cache and then from the server. The cached JSON body and its version string are both stored
 * under the key "groupProductList" plus the company short name. loadFromCache draws the cached
 * list and may reset the version. requestCombineProductList sends that version and replaces the
 * list and cache only when the server answers with a different one. Startup and a company change
 * from the pager run this cache-then-request pair; pull-to-refresh runs only the request. Tapping
 * a row opens the plan book editor page in WebActivity.
 */
package cn.zalsazo.maibaoxian.main.planbook.combineplan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.zalsazo.maibaoxian.main.planbook.productlist.ProductListAdapter;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.web.WebActivity;

import com.google.gson.Gson;

/**
 * 组合产品计划书Fragment CombinePlanFragment.java
 */
public class CombinePlanFragment extends BaseFragment implements PlanBookViewPagerFragment.OnCompanyChangedCallback {

    // 获取组合产品计划书列表
    private static final String GROUP_PRODUCT = "GroupPlanBook/getGroupPlanBookListApi";
    // 进入组合产品计划书详情
    private static final String GROUP_PLANBOOK_EDITOR = "http://broker.example/GroupPlanBook/addApi?gid=";

    /**
     * Used as the title of the web page opened for a tapped plan book.
     */
    public static final String TITLE = "组合产品计划书";

    /***************************** 组件 ******************************/
    private ListView mListView; // 数据列表

    /**
     * Also acts as the ready check in onCompanyChanged, since it stays null until onInitData runs.
     */
    private ProductListAdapter mProductAdapter;

    /***************************** 全局变量 ****************************/

    private String mCompany;
    /**
     * Every request path, success, failure or network error, ends by calling setRefreshing(false)
     * on this layout.
     */
    private SwipeRefreshLayout mRefreshLayout;
    private Gson mGson;
    /**
     * Read only once, in onInitData; onCompanyChanged works from its own argument and leaves this
     * field as it was.
     */
    private CompanyBean.Company companyBean; // 当前选中公司参数

    /***************************** 初始化 ******************************/
    /**
     * 加载布局文件
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_combine_plan, null);
        LogInfo.record(toString());
        // Sets the status bar to the theme colour when the view is first made; onHiddenChanged
        // repeats this each time the fragment is shown again.
        resetStatusBar();
        return mView;
    }

    /**
     * 实例化组件
     */
    @Override
    public void onInitViews() {
        mListView = (ListView) findViewById(R.id.combine_plan_lv);
        // The empty view shows whenever the adapter has no rows, for example after loadFromCache
        // finds nothing cached.
        mListView.setEmptyView(findViewById(R.id.plan_groupbook_empty_view));
        // 刷新
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
    }

    /***************************** 组件事件 ****************************/
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onInitListeners() {
        // 刷新
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses mCompany, which the last request stored, so a refresh stays on the company
                // currently shown without rereading companyBean.
                requestCombineProductList(mCompany);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is the ProductBean.Product held by the adapter; its id is appended
                // to the editor address, so id 15 opens the address ending in gid=15.
                ProductBean.Product product = (ProductBean.Product) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", GROUP_PLANBOOK_EDITOR + product.id);
                intent.putExtra("title", TITLE);
                intent.putExtra("hideActionBar", false);
                intent.putExtra("checkHijack", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onInitData() {
        mGson = new Gson();
        mProductAdapter = new ProductListAdapter(getActivity());
        mListView.setAdapter(mProductAdapter);
        // The "company" argument may be absent; a fresh Company then stands in so the cache key
        // and request can still be built from its shortname.
        companyBean = (CompanyBean.Company) getArguments().getSerializable("company");
        if (companyBean == null) {
            companyBean = new CompanyBean.Company();
        }
        // Cache first so a list appears at once; this must run before the request, because an
        // empty cache resets the stored version to "0" and the request then reads that version.
        loadFromCache(companyBean.shortname);
        requestCombineProductList(companyBean.shortname);

    }

    @Override
    public void onCompanyChanged(CompanyBean.Company company) {
        // Before onInitData the adapter is null, and once detached there is no activity; a company
        // change in either state is ignored.
        if (getActivity() == null || mProductAdapter == null) {
            return;
        }
        loadFromCache(company.shortname);
        requestCombineProductList(company.shortname);
    }

    /***************************** 自定义方法 ****************************/
    /**
     * 请求组合计划书列表
     */
    private void requestCombineProductList(String company) {
        // Remembered so pull-to-refresh repeats the request for the company last asked for.
        mCompany = company;
        String versionTrace = "version = " + CacheUtils.getString("groupProductList" + company) + " \n";
        LogInfo.record("开始请求...\n" + versionTrace);
        final String userCompany = company;

        // 获取数据请求
        BrokerBaseRequest request = new BrokerJsonRequest() {
            @Override
            protected CharSequence getSuccessedCode() {
                // Response code that BrokerJsonRequest is told to treat as success.
                return "1";
            }

            @Override
            protected void networkErrorCallback() {
                super.networkErrorCallback();
                // Stops the refresh spinner on a network error, which neither listener callback
                // handles.
                mRefreshLayout.setRefreshing(false);
            }
        };

        final StringBuilder traces = new StringBuilder();
        // Local version sent to the server; it is written after a successful cache save, or reset
        // to "0" by loadFromCache when nothing is cached.
        final int version = Utils.parseInteger(CacheUtils.getString("groupProductList" + company));
        request.setUrl(GROUP_PRODUCT).addParams("companyName", userCompany)
                .addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        traces.append("收到响应...").append("\n").append(string).append("\n");
                        LogInfo.record(traces.toString());
                        ProductBean groupProductBean = mGson.fromJson(string, ProductBean.class);
                        traces.append("本地版本:" + version).append("\n");
                        traces.append("服务器版本:" + groupProductBean.version).append("\n");

                        // Server and local versions compare as strings. Example: local 3 and
                        // server "5" differ, so the list is redrawn, the body cached and "5"
                        // stored; server "3" leaves the cached list on screen.
                        if (!TextUtils.equals(groupProductBean.version, "" + version)) {
                            mProductAdapter.setData(groupProductBean);
                            boolean flag = LruCacheHelper.getInstance().save("groupProductList" + company, string, false);
                            // The version is stored only when the body was saved, so a failed save
                            // does not leave a newer version beside an older cached body.
                            if (flag) {
                                CacheUtils.putString("groupProductList" + company, groupProductBean.version);
                            }
                        }
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        traces.append("收到errorCode...\n").append("errorCode=" + errorCode).append("\n");
                        LogInfo.record(traces.toString());
                        // Codes 50002, 50001, 4001 and 4002 get a message; 0 and 304 only log that
                        // the data is unchanged and the cached list stands, and they leave
                        // errorMsg null, as any other code does.
                        String errorMsg = null;
                        switch (errorCode) {
                            case 50002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                            case 50001:
                                errorMsg = "非法参数";
                                break;
                            case 4001:
                                errorMsg = "保险公司简称不能为空";
                                break;
                            case 4002:
                                errorMsg = "不存在此保险公司，请检查保险公司简称";
                                break;
                            case 0:
                            case 304:
                                v("数据未更改，请使用缓存");
                                break;
                            default:
                                break;
                        }
                        t(errorMsg);
                        mRefreshLayout.setRefreshing(false);
                    }
                }).request();
    }

    /**
     * 从缓存读取数据
     */
    private void loadFromCache(String company) {
        // Same key as the version string, so body and version for one company are always looked up
        // together.
        String result = LruCacheHelper.getInstance().get("groupProductList" + company, false);
        final StringBuilder traces = new StringBuilder();
        traces.append("开始加载缓存...").append("\n").append("company = " + company).append("\n");
        traces.append("version = " + CacheUtils.getString("groupProductList" + company))
                .append("\n").append("result ==" + result).append("\n");

        ProductBean productBean;
        if (TextUtils.isEmpty(result)) {
            productBean = new ProductBean();
            // With no cached body the version is set to "0", so the next request does not report a
            // version whose list is no longer stored.
            CacheUtils.putString("groupProductList" + company, "0"); // 版本号清零
        } else {
            productBean = mGson.fromJson(result, ProductBean.class);
        }
        mProductAdapter.setData(productBean);
        // Scrolls back to the top, since the rows may now belong to a different company.
        mListView.setSelection(0);
        traces.append("缓存加载完毕...").append("\n");
        LogInfo.record(traces.toString());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            resetStatusBar();
            LogInfo.record(toString());
        }
    }

    private void resetStatusBar() {
        int color = 0;
        // getColor with a theme argument exists from API 23; older systems use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.theme_color, null);
        } else {
            color = getResources().getColor(R.color.theme_color);
        }
        setStatusBarTintColor(color);
    }

    @Override
    public String toString() {
        // Used as the marker that LogInfo.record writes when the view is created and when the
        // fragment is shown again.
        return "***************组合产品***************";
    }
}
