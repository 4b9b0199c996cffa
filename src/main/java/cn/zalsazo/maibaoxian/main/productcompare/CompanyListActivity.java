/*
 * Shows insurance companies in an expandable list grouped by initial, with a letter index bar and
 * a search popup, and acts on the picked company according to the type passed in the starting
 * intent. onInitData reads that type, loads the company data into CompanyListAdapter and expands
 * every group. Taps on a child row and picks from search both go through companySelected. That
 * method either returns the company to the caller, opens a product screen, or sends an edit
 * request and updates the cached login info. The listeners use mCompanyListAdapter and mGson,
 * which only onInitData assigns, so onInitData must run before any touch or search pick is
 * handled.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.AssortView;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListActivity extends BaseActivity {
    private Gson mGson;
    private AssortView mAssortView;
    private ExpandableListView mCompanyExpanLv;
    private CompanyListAdapter mCompanyListAdapter;
    /**
     * Index bar labels: the star stands for the hot-company group at position 0, and each letter
     * is resolved to an adapter group through getGroupIndex.
     */
    private String[] mKeys = {"★", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public static final String COMPANY = "company";
    public static final String REQUEST_TYPE = "type";
    /**
     * Values for the REQUEST_TYPE extra. companySelected switches on them, and any other value
     * makes a pick do nothing.
     */
    public static final int REQUEST_COMPANY = 100;
    public static final int REQUEST_COMPANY_AND_PRODUCT = 101;
    public static final int REQUEST_COMPANY_ICON = 102;
    public static final int REQUEST_COMPANY_SUCCESS = 200;
    private static final int REQUEST_PRODUCT = 300;
    public static final int REQUEST_PRODUCT_SUCCESSE = 301;
    public static final int REQUEST_WORK_COMPANY  = 400;
    /**
     * Read from the REQUEST_TYPE extra in onInitData, defaulting to REQUEST_COMPANY, and fixed for
     * the life of the screen.
     */
    private int mSelecteType;
    /**
     * Path shared by editCompancyIcon and editCompancy. Both send the same parameters to it.
     */
    private static final String EDIT_USERINFO = "user/editInfo";

    private CompanySearchView mSearchWindow;
    private LinearLayout searchLayout;
    /**
     * Intent extra; when absent or false, the list is narrowed to the names from
     * CompanyBean.getProductCompany.
     */
    public static final String SHOW_ALL_COMPANY = "showAllCompany";
    public static final int REQUEST_COMPANY_SUCCESS_ICON = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compancy);
    }

    @Override
    public void onInitViews() {
        mAssortView = (AssortView) findViewById(R.id.compancy_assort_view);
        mCompanyExpanLv = (ExpandableListView) findViewById(R.id.list_compancy);
        searchLayout= (LinearLayout) findViewById(R.id.layout_search);
    }

    @Override
    public void onInitListeners( ) {
        searchLayout.setOnClickListener(this);
        mCompanyExpanLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
                // Group 0 yields a hot-list entry, and other groups yield a company from the
                // letter groups. Returning true marks the click as handled.
                CompanyBean.Company company = (CompanyBean.Company) mCompanyListAdapter.getChild(groupPosition, childPosition);
                companySelected(company);
                return true;
            }
        });
        mCompanyExpanLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups never collapse after onInitData has
                // expanded them all.
                return true;
            }
        });
        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String str) {
                // Resolves the touched label to a group position. The star always maps to 0; a
                // letter maps through getGroupIndex, which adds 1 for the hot group, so the first
                // letter group is position 1. A letter with no companies gives -1 and the list
                // does not move.
                int index = -1;
                if (TextUtils.equals("★", str)) {
                    index = 0;
                } else {
                    index = mCompanyListAdapter.getGroupIndex(str);
                }

                if (-1 != index) {
                    mCompanyExpanLv.setSelectedGroup(index);
                }
            }

            @Override
            public void onTouchAssortUP() {
            }
        });
        mSearchWindow=new CompanySearchView(this);
        mSearchWindow.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object data) {
                CompanyBean.Company company = (CompanyBean.Company) data;
                List<CompanyBean.Company> list = new ArrayList<>();
                // Search history is a JSON string in the LRU cache under the popup's history key,
                // shaped like CompanyBean with a "companies" array, so Gson can read it back as
                // CompanyBean.
                String cacheList = LruCacheHelper.getInstance().get(mSearchWindow.getHistoryKey());
                if (TextUtils.isEmpty(cacheList)) {
                    list = new ArrayList<>(1);
                } else {
                    CompanyBean cacheData = mGson.fromJson(cacheList, CompanyBean.class);
                    list = cacheData.companies;
                }
                // Removing an existing entry and then inserting at index 0 moves a repeated pick
                // to the front instead of storing it twice; contains and remove rely on Company's
                // equals.
                if (list.contains(data)) {
                    list.remove(data);
                }
                list.add(0, company);
                JSONObject jsonobj =new JSONObject();
                JSONArray jsonArray=new JSONArray();
                try {
                    // Each company is turned to JSON by Gson and re-parsed into a JSONObject, so
                    // the saved array holds objects rather than quoted strings and parses back as
                    // CompanyBean.companies.
                    for (CompanyBean.Company companies  : list) {
                        String tempStock = mGson.toJson(companies);
                        JSONObject jtemp = new JSONObject(tempStock);
                        jsonArray.put(jtemp);
                    }
                    jsonobj.put("companies",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LruCacheHelper.getInstance().save(mSearchWindow.getHistoryKey(), jsonobj.toString());
                mSearchWindow.getHistoryData();
                // A pick from search is handled like a pick from the list, according to
                // mSelecteType.
                companySelected(company);
            }
        });
    }

    /**
     * Single handler for list and search picks; mSelecteType decides whether the company is
     * returned, passed on to the product screen, or sent to the server.
     */
    private void companySelected(CompanyBean.Company company) {
        switch (mSelecteType) {
            case REQUEST_COMPANY:
                Intent intent = new Intent();
                intent.putExtra(COMPANY, company);
                // Returns the company under COMPANY with result code REQUEST_COMPANY_SUCCESS, not
                // RESULT_OK.
                setResult(REQUEST_COMPANY_SUCCESS, intent);
                finish();
                break;
            case REQUEST_COMPANY_AND_PRODUCT:
                Intent mIntent = new Intent(this, CompanyProductActivity.class);
                mIntent.putExtra(COMPANY, company);
                // onActivityResult receives the product screen's answer and may forward it to this
                // screen's caller.
                startActivityForResult(mIntent, REQUEST_PRODUCT);
                break;
            case REQUEST_COMPANY_ICON:
                editCompancyIcon(company);
                break;
            case REQUEST_WORK_COMPANY:
                editCompancy(company);
                break;
        }
    }

    @Override
    public void onInitData() {
        setTitle("选择保险公司", this);
        mGson = new Gson();
        mSelecteType = getIntent().getIntExtra(REQUEST_TYPE, REQUEST_COMPANY);
        // In work-company mode the adapter puts an extra "独立代理人" entry at the head of the hot
        // group.
        boolean isRequestWorkCompany = REQUEST_WORK_COMPANY == mSelecteType;

        mAssortView.setKeys(mKeys);
        mCompanyListAdapter = new CompanyListAdapter(this);
        mCompanyExpanLv.setAdapter(mCompanyListAdapter);
        String companyInfo = CompanyBean.getAllCompaniesInfo();
        // Full company data parsed once; companyBean.companies is replaced below unless
        // SHOW_ALL_COMPANY was set.
        CompanyBean companyBean = mGson.fromJson(companyInfo, CompanyBean.class);

        boolean useSysSetting = getIntent().getBooleanExtra(SHOW_ALL_COMPANY, false);
        if (!useSysSetting) {
            String[] list = CompanyBean.getProductCompany();
            List<CompanyBean.Company> list1  = new ArrayList<>();
            // The filtered list follows the order of getProductCompany, each name looked up in the
            // full list; the adapter re-sorts the companies into letter groups anyway.
            for (String temp : list) {
                list1.add(CompanyBean.findCompany(temp, companyBean.companies));
            }
            companyBean.companies = list1;
        }
        mCompanyListAdapter.setData(companyBean, isRequestWorkCompany);
        // Every group, including the hot group, is expanded right after the data is set, and the
        // group click listener keeps them open.
        for (int i = 0; i < mCompanyListAdapter.getGroupCount(); i++) {
            mCompanyExpanLv.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.layout_search:
                mSearchWindow.show(searchLayout);
                break;
        }
    }

    /**
     * Sends the chosen company's shortname as the user's company. On success it writes the change
     * into the cached "login_info" LoginBean, returns the icon name as the "compancyIcon" extra
     * with RESULT_OK, stores it under "myCompancy" and closes.
     */
    public void editCompancyIcon(final CompanyBean.Company compnc){
        new BrokerJsonRequest(this)
                .setUrl(EDIT_USERINFO)
                .addParams("type", "company")
                .addParams("value", compnc.shortname)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String json) {
                        v("修改成功");
                        String cacheLoginInfo = LruCacheHelper.getInstance().get("login_info");
                        // The cached login info is parsed again here so that only the company
                        // field changes and the rest of the stored login data is written back as
                        // it was.
                        LoginBean loginBean = new Gson().fromJson(cacheLoginInfo, LoginBean.class);
                        LoginBean.UserInfo userInfo = loginBean.data;
                        userInfo.company=compnc.shortname;

                        String json1 = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info", json1);
                        Intent intent =new Intent();
                        intent.putExtra("compancyIcon",compnc.icon);
                        setResult(RESULT_OK,intent);
                        CacheUtils.putString("myCompancy",compnc.icon);
                        finish();
                    }
                    @Override
                    public void onFailed(int code) {
                        // Server error codes mapped to messages; any code not listed leaves
                        // errorResult null, and t is called with null.
                        String errorResult = null;
                        switch (code) {
                            case 10001:
                                errorResult = "客户端校验失败";
                                break;
                            case 10002:
                                errorResult = "登录校验失败";
                                break;
                            case 10003:
                                errorResult = "该用户非经纪人";
                                break;
                            case 10005:
                                errorResult = "type为空";
                                break;
                            case 10014:
                                errorResult = "参数错误（type错误）";
                                break;
                            case 10015:
                                errorResult = "图片上传失败";
                                break;
                            case 10016:
                                errorResult = "身份证号码错误";
                                break;
                            case 10017:
                                errorResult = "身份证已被绑定";
                                break;
                            case 10018:
                                errorResult = "姓名错误，须2到7位汉字";
                                break;
                            case 10020:
                                errorResult = "个人简介太长";
                                break;

                        }
                        t(errorResult);
                    }
                })
                .request();
    }

    /**
     * Same request as editCompancyIcon, but on success it returns an empty intent with RESULT_OK
     * and stores no icon.
     */
    public void editCompancy(final CompanyBean.Company compnc){
        new BrokerJsonRequest(this)
                .setUrl(EDIT_USERINFO)
                .addParams("type", "company")
                .addParams("value", compnc.shortname)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String json) {
                        t("修改成功");
                        String cacheLoginInfo = LruCacheHelper.getInstance().get("login_info");
                        LoginBean loginBean = new Gson().fromJson(cacheLoginInfo, LoginBean.class);
                        LoginBean.UserInfo userInfo = loginBean.data;
                        userInfo.company=compnc.shortname;

                        String json1 = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info", json1);
                        Intent intent =new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    @Override
                    public void onFailed(int code) {
                        String errorResult = null;
                        switch (code) {
                            case 10001:
                                errorResult = "客户端校验失败";
                                break;
                            case 10002:
                                errorResult = "登录校验失败";
                                break;
                            case 10003:
                                errorResult = "该用户非经纪人";
                                break;
                            case 10005:
                                errorResult = "type为空";
                                break;
                            case 10014:
                                errorResult = "参数错误（type错误）";
                                break;
                            case 10015:
                                errorResult = "图片上传失败";
                                break;
                            case 10016:
                                errorResult = "身份证号码错误";
                                break;
                            case 10017:
                                errorResult = "身份证已被绑定";
                                break;
                            case 10018:
                                errorResult = "姓名错误，须2到7位汉字";
                                break;
                            case 10020:
                                errorResult = "个人简介太长";
                                break;

                        }
                        t(errorResult);
                    }
                })
                .request();
    }

    /**
     * Serializes the full LoginBean so the "login_info" cache entry keeps the same JSON shape that
     * is parsed from it.
     */
    public String getJsonData(LoginBean loginBean) {
        Gson gson = new Gson();
        return gson.toJson(loginBean);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent, such as a plain back press, is ignored for every request
        // code.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PRODUCT:
                // Only a product-screen result whose code equals REQUEST_COMPANY (100) is
                // forwarded. It reaches this screen's caller as REQUEST_PRODUCT_SUCCESSE with the
                // same data, and this screen then closes.
                if (REQUEST_COMPANY == resultCode) {
                    setResult(REQUEST_PRODUCT_SUCCESSE, data);
                    finish();
                }
                break;
        }
    }
}
