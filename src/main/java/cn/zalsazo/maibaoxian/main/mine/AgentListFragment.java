/*
 * Lets the user pick an economy company from an expandable list grouped by letter, or from a
 * search popup, and hands the pick back according to the request type in the host activity's
 * intent. By default, companySelected returns the company as an extra under COMPANY with result
 * REQUEST_COMPANY_SUCCESS. For REQUEST_WORK_COMPANY it instead saves the company to the user's
 * profile through editCompancy and updates the cached login info. Search picks are moved to the
 * front of a cached history list before being handled like list picks. A letter index view jumps
 * to the matching group, and requestEconomyCompany refreshes the list from the server by comparing
 * cached and returned versions.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseFragment;
import cn.zalsazo.maibaoxian.bean.AgentBean;
import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.AssortView;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListFragment extends BaseFragment {

    public static final String COMPANY = "company";


    /**
     * Request and result codes shared with the activities that start this screen; the value read
     * under REQUEST_TYPE picks the branch taken in companySelected.
     */
    public static final int REQUEST_COMPANY = 100;
    public static final int REQUEST_COMPANY_AND_PRODUCT = 101;
    public static final int REQUEST_COMPANY_ICON = 102;
    public static final int REQUEST_COMPANY_SUCCESS = 200;
    public static final int REQUEST_COMPANY_SUCCESS_ICON = 202;
    private static final int REQUEST_PRODUCT = 300;
    public static final int REQUEST_PRODUCT_SUCCESSE = 301;

    public static final int REQUEST_WORK_COMPANY = 400;
    public static final String REQUEST_TYPE = "type";

    public static final String SHOW_ALL_COMPANY = "showAllCompany";

    private AssortView mAssortView;
    private EconomyCompanySearchView mSearchWindow;
    private ExpandableListView mAgentExpanLv;
    /**
     * Index letters shown by the AssortView. The leading star always jumps to group 0, and each
     * letter is looked up through the adapter.
     */
    private String[] mKeys = {"★", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};

    private AgentBean mAgentBean;
    /**
     * Read once in onInitData from the intent extra REQUEST_TYPE. REQUEST_COMPANY is the default
     * when the extra is absent.
     */
    private int mSelecteType;
    private EconomyCompanyListAdapter mEconomyCompanyAdapter;
    private Gson mGson;
    private static final String AGENT_INFO = "EconomyCompany/queryCompanyInfo";
    private LinearLayout searchLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_agent, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mAssortView = (AssortView) findViewById(R.id.agent_assort_view);
        mAgentExpanLv = (ExpandableListView) findViewById(R.id.list_agent);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
    }

    @Override
    public void onInitListeners() {
        searchLayout.setOnClickListener(this);
        mAgentExpanLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The child is cast to AgentBean.Object, so the adapter must hold that type.
                // Returning true marks the click as handled.
                companySelected((AgentBean.Object) mEconomyCompanyAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });
        mAgentExpanLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops taps from collapsing groups, so the groups
                // expanded in onInitData stay open.
                return true;
            }
        });

        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                int index;
                if (TextUtils.equals("★", s)) {
                    index = 0;
                } else {
                    // For a letter with no companies the result is checked against -1 below, and
                    // the list then stays where it is.
                    index = mEconomyCompanyAdapter.getGroupIndex(s);
                }
                if (-1 != index) {
                    mAgentExpanLv.setSelectedGroup(index);
                }
            }

            @Override
            public void onTouchAssortUP() {

            }
        });

        mSearchWindow = new EconomyCompanySearchView(getActivity());
        mSearchWindow.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object item) {

                AgentBean.Object agent = (AgentBean.Object) item;
                List<AgentBean.Object> objectList = new ArrayList<>();
                // The history is stored as JSON of the form {"data":[...]}, the same shape
                // AgentBean parses. An empty result starts a fresh list.
                String result = LruCacheHelper.getInstance().get(mSearchWindow.getHistoryKey());
                if (TextUtils.isEmpty(result)) {
                    objectList = new ArrayList<>(1);
                } else {
                    objectList = mGson.fromJson(result, AgentBean.class).data;
                }

                // Move the chosen company to the top of the search history
                if (objectList.contains(agent)) {
                    objectList.remove(agent);

                }
                // For example, the history [B, A, C] with A picked becomes [A, B, C]. A pick not
                // yet in the list is simply prepended.
                objectList.add(0, agent);
                JSONObject dataObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // Each entry is written out with Gson and re-parsed into a JSONObject so that the
                // array holds objects rather than quoted strings. On a JSONException the data
                // saved is whatever was built up to that point.
                try {
                    for (AgentBean.Object agent1 : objectList) {
                        String agentStr = mGson.toJson(agent1);
                        JSONObject object = new JSONObject(agentStr);
                        jsonArray.put(object);
                    }
                    dataObject.put("data", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LruCacheHelper.getInstance().save(mSearchWindow.getHistoryKey(), dataObject.toString());
                // Reloads the history into the popup so the new order shows the next time it
                // opens.
                mSearchWindow.getHistoryData();
                // A search pick is handled according to mSelecteType, like a list pick.
                companySelected(agent);
            }
        });
    }


    /**
     * Any other request type falls through the switch, so a pick then has no effect.
     */
    private void companySelected(AgentBean.Object item) {
        switch (mSelecteType) {
            case REQUEST_COMPANY:
                Intent intent = new Intent();
                intent.putExtra(AgentListFragment.COMPANY, item);
                // The company travels as an Intent extra, so AgentBean.Object must be a type
                // putExtra accepts.
                getActivity().setResult(AgentListFragment.REQUEST_COMPANY_SUCCESS, intent);
                getActivity().finish();
                break;
            case REQUEST_WORK_COMPANY:
                editCompancy(item);
                break;

        }

    }

    @Override
    public void onInitData() {
        // mGson is created here. The search listener registered in onInitListeners uses it only
        // when an item is clicked, which happens after this has run.
        mGson = new Gson();
        mSelecteType = getActivity().getIntent().getIntExtra(REQUEST_TYPE, REQUEST_COMPANY);
        if(mSelecteType==REQUEST_WORK_COMPANY){

        }


        mAssortView.setKeys(mKeys);
        mEconomyCompanyAdapter = new EconomyCompanyListAdapter(getActivity());
        mAgentExpanLv.setAdapter(mEconomyCompanyAdapter);
        // The list is built from AgentBean.getEconomyCompaniesInfo, not from the server. Every
        // group is then expanded so that all companies are visible at once.
        String result = AgentBean.getEconomyCompaniesInfo();
        AgentBean agent = mGson.fromJson(result, AgentBean.class);
        mEconomyCompanyAdapter.setData(agent);

        for (int i = 0; i < mEconomyCompanyAdapter.getGroupCount(); i++) {
            mAgentExpanLv.expandGroup(i);
        }
    }

    /**
     * Fills the adapter from the cached list first, then asks the server for changes since the
     * cached version. If nothing is cached, an empty AgentBean is shown and version "0" is stored,
     * so the request asks for the full list.
     */
    public void requestEconomyCompany() {

        String result = LruCacheHelper.getInstance().get("economyCompanyList", false);

        if (TextUtils.isEmpty(result)) {
            mAgentBean = new AgentBean();
            CacheUtils.putString("economyCompanyList", "0");
        } else {
            mAgentBean = mGson.fromJson(result, AgentBean.class);
        }
        mEconomyCompanyAdapter.setData(mAgentBean);

        // The stored version string is parsed to an int and sent as the "version" parameter. The
        // same value is compared against the response.
        final int version = Utils.parseInteger(CacheUtils.getString("economyCompanyList"));

        new BrokerJsonRequest(getActivity())
                .setUrl(AGENT_INFO)
                .addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        AgentBean agentBean = mGson.fromJson(string, AgentBean.class);
                        // Data is replaced only when the returned version differs from the one
                        // sent. For example, sending 5 and receiving "5" leaves everything as it
                        // is, while receiving "6" swaps in the new list and caches the raw
                        // response.
                        if (!TextUtils.equals(agentBean.version, version + "")) {
                            mAgentBean = agentBean;
                            mEconomyCompanyAdapter.setData(mAgentBean);
                            Log.d("onSucceed: ", "onSucceed: " + mAgentBean);
                            boolean flag = LruCacheHelper.getInstance().save("economyCompanyList", string, false);
                            if (flag) {
                                // The version is recorded only if the cache save succeeded, so a
                                // failed save keeps the old version and the next request fetches
                                // the data again.
                                CacheUtils.putString("economyCompanyList", mAgentBean.version);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        String errorMsg = null;
                        // The error codes 10001 to 10003 get messages. Any other code leaves
                        // errorMsg null, and that null is what is passed to t.
                        switch (code) {
                            case 10001:
                                errorMsg = "客户端效验码错误！";
                                break;
                            case 10002:
                                errorMsg = "登录状态效验码错误！";
                                break;
                            case 10003:
                                errorMsg = "aid效验错误！";
                                break;
                            default:
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_ib:
                getActivity().finish();
                break;
            case R.id.layout_search:
                // The popup is anchored to the search bar it was opened from.
                mSearchWindow.show(searchLayout);
                break;
        }
    }


    private static final String EDIT_USERINFO = "user/editInfo";

    /**
     * Sends the company name as the "company" field of the user's profile. On success, the cached
     * login_info gets the same company, so screens reading the cache see the change without
     * fetching it again.
     */
    public void editCompancy(final AgentBean.Object agent) {
        new BrokerJsonRequest(getActivity())
                .setUrl(EDIT_USERINFO)
                .addParams("type", COMPANY)
                .addParams("value", agent.companyName)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        t("修改成功");
                        String userInfoStr = LruCacheHelper.getInstance().get("login_info");
                        // The cached login JSON is parsed, its data.company is updated, and the
                        // whole object is serialised back under the same key.
                        LoginBean loginBean = new Gson().fromJson(userInfoStr, LoginBean.class);

                        LoginBean.UserInfo userInfo = loginBean.data;

                        userInfo.company = agent.companyName;
                        String editInfo = getJsonData(loginBean);
                        LruCacheHelper.getInstance().save("login_info", editInfo);
                        Intent intent = new Intent();
                        // RESULT_OK, not REQUEST_COMPANY_SUCCESS, is what the caller receives on
                        // this path, with an empty Intent.
                        getActivity().setResult(getActivity().RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Codes without a specific message keep this generic failure text.
                        String errorMsg = "修改失败";
                        switch (code) {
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
                            case 10014:
                                errorMsg = "参数错误（type错误）";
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
                            default:
                                break;
                        }
                        t(errorMsg);
                    }
                })
                .request();
    }

    /**
     * Serialises the whole LoginBean with a new Gson, in the format that is read back from
     * login_info.
     */
    public String getJsonData(LoginBean loginBean) {
        Gson gson = new Gson();
        return gson.toJson(loginBean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data Intent are ignored.
        if (data != null) {

            switch (requestCode) {
                case REQUEST_PRODUCT:
                    // The result is forwarded only when the product screen returns the code
                    // REQUEST_COMPANY. The result data is then passed up unchanged as
                    // REQUEST_PRODUCT_SUCCESSE, and this screen closes.
                    if (resultCode == REQUEST_COMPANY) {
                        getActivity().setResult(REQUEST_PRODUCT_SUCCESSE, data);
                        getActivity().finish();
                    }

            }

        }

    }
}
