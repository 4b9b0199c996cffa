/*
 * Lets the user pick an insurance company from an alphabetically grouped, fully expanded list or
 * from a search pop-up, then acts on the pick according to the request type read from the host
 * activity's intent. Both a list child click and a search item click lead into companySelected.
 * That method either returns the company as an activity result, opens the product screen, or sends
 * a user/editInfo request that updates the cached login info on success. The letter side bar jumps
 * to groups through the adapter. mGson and mCompanyListAdapter are created in onInitData, so it
 * must have run before any click or search callback fires.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.productcompare.CompanyListAdapter;
import cn.zalsazo.maibaoxian.main.productcompare.CompanyProductActivity;
import cn.zalsazo.maibaoxian.main.productcompare.CompanySearchView;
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

/**
 * 公司列表
 */
public class CompanyListFragment extends BaseFragment {
    /**
     * Extra key for the chosen company, used in the result intent and in the intent that opens the
     * product screen; its value is also the "type" parameter sent to user/editInfo.
     */
    public static final String COMPANY = "company";
    private static final String EDIT_USERINFO = "user/editInfo";
    /**
     * Side bar keys: a star for the first group, followed by the 26 letters, 27 in all.
     */
    private String[] mKeys = {"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static final String REQUEST_TYPE = "type";
    public static final String SHOW_ALL_COMPANY = "showAllCompany";
    /**
     * REQUEST_COMPANY and the other values in this range are read from the "type" extra; the
     * intent default is REQUEST_COMPANY.
     */
    public static final int REQUEST_COMPANY = 100;
    public static final int REQUEST_COMPANY_AND_PRODUCT = 101;
    public static final int REQUEST_COMPANY_ICON = 102;
    /**
     * Result code sent with the chosen company when the type is REQUEST_COMPANY.
     */
    public static final int REQUEST_COMPANY_SUCCESS = 200;
    public static final int REQUEST_COMPANY_SUCCESS_ICON = 202;
    /**
     * Request code for the product screen, checked again in onActivityResult.
     */
    private static final int REQUEST_PRODUCT = 300;
    public static final int REQUEST_PRODUCT_SUCCESSE = 301;
    public static final int REQUEST_WORK_COMPANY = 400;
    private AssortView mAssortView;
    /**
     * 保险公司列表
     */
    private ExpandableListView mCompanyExpanLv;
    private CompanyListAdapter mCompanyListAdapter;
    private Gson mGson;
    /**
     * 公司名称搜索框
     */
    private CompanySearchView mSearchWindow;
    /**
     * Value of the "type" extra; it decides what companySelected does with a pick.
     */
    private int mSelecteType;
    private LinearLayout searchLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_compancy, null);

        return mView;
    }

    @Override
    public void onInitViews() {
        mAssortView = (AssortView) findViewById(R.id.compancy_assort_view);
        mCompanyExpanLv = (ExpandableListView) findViewById(R.id.list_compancy);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);

    }

    @Override
    public void onInitListeners() {
        searchLayout.setOnClickListener(this);
        mCompanyExpanLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child is cast to CompanyBean.Company, so every adapter child must be of that
                // type.
                companySelected((CompanyBean.Company) mCompanyListAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        mCompanyExpanLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so groups stay expanded as onInitData
                // left them.
                return true;
            }
        });

        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                int index;
                // The star key maps to the first group without asking the adapter.
                if (TextUtils.equals("★", s)) {
                    index = 0;
                } else {
                    index = mCompanyListAdapter.getGroupIndex(s);
                }
                // The adapter's -1 means there is no group for that letter; the list then stays
                // where it is.
                if (-1 != index) {
                    mCompanyExpanLv.setSelectedGroup(index);
                }
            }

            @Override
            public void onTouchAssortUP() {

            }
        });

        // Created here, before onInitData, because it needs only the activity.
        mSearchWindow = new CompanySearchView(getActivity());
        mSearchWindow.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object item) {
                CompanyBean.Company company = (CompanyBean.Company) item;
                /* 点击搜索信息后同时记载搜索历史 */
                List<CompanyBean.Company> companyList = new ArrayList<>();
                // History is kept as a JSON object with a "companies" array under the search
                // window's history key; missing or empty text starts a new list.
                String result = LruCacheHelper.getInstance().get(mSearchWindow.getHistoryKey());
                if (TextUtils.isEmpty(result)) {
                    companyList = new ArrayList<>(1);
                } else {
                    companyList = mGson.fromJson(result, CompanyBean.class).companies;
                }
                // Removing an equal entry first keeps each company once, with the latest at the
                // front. For example, history [B, A] with A picked becomes [A, B], not [A, B, A].
                // Equality is whatever CompanyBean.Company's equals defines.
                if (companyList.contains(company)) {
                    companyList.remove(company);
                }
                companyList.add(0, company);

                JSONObject dataObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    // Each company goes through Gson and then into a JSONObject, so the saved text
                    // has the same shape that fromJson reads above.
                    for (CompanyBean.Company company1 : companyList) {
                        String companyStr = mGson.toJson(company1);
                        JSONObject object = new JSONObject(companyStr);
                        jsonArray.put(object);
                    }
                    dataObject.put("companies", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LruCacheHelper.getInstance().save(mSearchWindow.getHistoryKey(),dataObject.toString());
                // Reloads the history shown in the search window from the value just saved.
                mSearchWindow.getHistoryData();

                /* 选中公司 */
                companySelected(company);
            }
        });

    }

    /**
     * 保险公司被选中
     *
     * @param company
     */
    private void companySelected(CompanyBean.Company company) {

        // Any other type value makes a pick do nothing.
        switch (mSelecteType) {
            case REQUEST_COMPANY:
                // Hands the company back to the caller with result code 200 and closes the screen.
                Intent intent = new Intent();
                intent.putExtra(COMPANY, company);
                getActivity().setResult(REQUEST_COMPANY_SUCCESS, intent);
                getActivity().finish();
                break;
            case REQUEST_COMPANY_AND_PRODUCT:
                // Opens the product screen for this company; its answer comes back through
                // onActivityResult with REQUEST_PRODUCT.
                intent = new Intent(getActivity(), CompanyProductActivity.class);
                intent.putExtra(COMPANY, company);
                startActivityForResult(intent, REQUEST_PRODUCT);
                break;
            // The work-company and icon types both send the company's short name to user/editInfo;
            // they differ only in what happens after success.
            case REQUEST_WORK_COMPANY:
                editCompancy(company);
                break;
            case REQUEST_COMPANY_ICON:
                editCompancyIcon(company);
                break;

        }

    }

    @Override
    public void onInitData() {
        setTitle("选择保险公司", this);

        mGson = new Gson();
        // Without the extra, the screen acts as a plain company picker.
        mSelecteType = getActivity().getIntent().getIntExtra(REQUEST_TYPE, REQUEST_COMPANY);
        // Only the work-company type asks the adapter to show all companies; what is left out
        // otherwise depends on the adapter.
        boolean showAllCompany = (mSelecteType == REQUEST_WORK_COMPANY);

        mAssortView.setKeys(mKeys);
        mCompanyListAdapter = new CompanyListAdapter(getActivity());
        mCompanyExpanLv.setAdapter(mCompanyListAdapter);
        // Company data arrives as one JSON string from CompanyBean and is parsed into a single
        // CompanyBean before it reaches the adapter.
        String result = CompanyBean.getAllCompaniesInfo();
        CompanyBean companyBean = mGson.fromJson(result, CompanyBean.class);
        mCompanyListAdapter.setData(companyBean, showAllCompany);

        // Every group is expanded once after the data is set; with the group click handler above,
        // the list reads as a flat list with headers.
        for (int i = 0; i < mCompanyListAdapter.getGroupCount(); ++i) {
            mCompanyExpanLv.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                getActivity().finish();
                break;
            case R.id.layout_search:
                // The pop-up is anchored to the search bar.
                mSearchWindow.show(searchLayout);
                break;
        }
    }

    /**
     * 修改公司Icon
     */
    public void editCompancyIcon(final CompanyBean.Company company) {

        // Sends the same parameters as editCompancy: type "company" and the short name as value.
        // The icon is used only locally, once the server accepts.
        new BrokerJsonRequest(getActivity())
                .setUrl(EDIT_USERINFO)
                .addParams("type", COMPANY)
                .addParams("value", company.shortname)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        v("修改成功");
                        // Reads the cached login JSON, swaps in the new company short name and
                        // writes it back, so later reads of "login_info" see the change without a
                        // new login.
                        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
                        LoginBean loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
                        LoginBean.UserInfo userInfo = loginBean.data;
                        userInfo.company = company.shortname;

                        String loginJson = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info", loginJson);

                        Intent intent = new Intent();
                        // The icon goes back to the caller in the "compancyIcon" extra and is also
                        // stored under "myCompancy" in CacheUtils.
                        intent.putExtra("compancyIcon", company.icon);
                        getActivity().setResult(getActivity().RESULT_OK, intent);
                        CacheUtils.putString("myCompancy", company.icon);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Codes not listed here keep the generic failure message.
                        String errorMsg = "修改失败";
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "该用户非经纪人";
                                break;
                            case 10005:
                                errorMsg = "type为空";
                                break;

                            case 10015:
                                errorMsg = "图片上传失败";
                                break;
                            case 10016:
                                errorMsg = "身份证号码错误";
                                break;
                            case 10017:
                                errorMsg = "身份证已被绑定";
                                break;
                            case 10018:
                                errorMsg = "姓名错误，须2到7位汉字";
                                break;
                            case 10020:
                                errorMsg = "个人简介太长";
                                break;

                            case 10014:
                                errorMsg = "参数错误（type错误）";
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }

    /**
     * 修改公司
     */
    public void editCompancy(final CompanyBean.Company company) {

        // Same request as editCompancyIcon; on success only the cached login info changes, and the
        // caller gets RESULT_OK with no extras.
        new BrokerJsonRequest(getActivity())
                .setUrl(EDIT_USERINFO)
                .addParams("type", COMPANY)
                .addParams("value", company.shortname)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("修改成功");
                        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
                        LoginBean loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);
                        LoginBean.UserInfo userInfo = loginBean.data;
                        userInfo.company = company.shortname;

                        String loginJson = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info", loginJson);

                        Intent intent = new Intent();
                        getActivity().setResult(getActivity().RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = "修改失败";
                        // Each mapped code replaces the generic message before it is shown.
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "该用户非经纪人";
                                break;
                            case 10005:
                                errorMsg = "type为空";
                                break;

                            case 10015:
                                errorMsg = "图片上传失败";
                                break;
                            case 10016:
                                errorMsg = "身份证号码错误";
                                break;
                            case 10017:
                                errorMsg = "身份证已被绑定";
                                break;
                            case 10018:
                                errorMsg = "姓名错误，须2到7位汉字";
                                break;
                            case 10020:
                                errorMsg = "个人简介太长";
                                break;

                            case 10014:
                                errorMsg = "参数错误（type错误）";
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }

    /**
     * Makes a new Gson on each call; the returned text is what gets stored back under
     * "login_info".
     */
    public String getJsonData(LoginBean loginBean) {
        Gson gson = new Gson();
        return gson.toJson(loginBean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that carries no intent is ignored for every request code.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PRODUCT:
                // Only result code 100 (the value of REQUEST_COMPANY) from the product screen is
                // passed on: the same data goes to this activity's caller with code 301, and the
                // screen closes. Any other code leaves it open.
                if (resultCode == REQUEST_COMPANY) {
                    getActivity().setResult(REQUEST_PRODUCT_SUCCESSE, data);
                    getActivity().finish();
                }

                break;
            default:
        }
    }
}
