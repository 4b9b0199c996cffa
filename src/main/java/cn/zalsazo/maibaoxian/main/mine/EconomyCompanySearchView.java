/*
 * Search popup over the agency company list, built on CommonSearchPopWindow. initSearchData parses
 * the company JSON from AgentBean.getEconomyCompaniesInfo into the searchable list, and isMatcher
 * filters it by company name. Search history is read from and written back to LruCacheHelper under
 * one key, as JSON with a "data" array in the AgentBean shape. getHistoryData and the delete
 * handler use mGson, which only initSearchData creates, so they depend on it having run first.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.AgentBean;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonAdapter;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.view.searchview.CommonViewHolder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EconomyCompanySearchView extends CommonSearchPopWindow<AgentBean.Object> {
    private List<AgentBean.Object> mCompanyList;
    private Activity mActivity;
    private List<AgentBean.Object> mHistoryCompanyList;
    private Gson mGson;
    private AgentBean mAgentBean;

    public EconomyCompanySearchView(Activity activity) {
        super(activity);
        mActivity = activity;
        // The hot-search block is hidden right after the base constructor, and initHotSearch does
        // nothing.
        initHotSearchLayout();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Sets the empty-result message and its top icon for this popup.
        Drawable drawable = mView.getResources().getDrawable(R.mipmap.icon_agency);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        searchNoneTv.setText("未搜索到您要找的代理机构");
    }

    @Override
    protected boolean isMatcher(AgentBean.Object object, String keyword) {
        // A plain case-sensitive substring test, so an empty keyword matches every company.
        return object.companyName.contains(keyword);
    }

    @Override
    public List<AgentBean.Object> initSearchData() {
        mGson = new Gson();
        String result = AgentBean.getEconomyCompaniesInfo();
        // Null or empty JSON yields an empty list rather than null.
        if (TextUtils.isEmpty(result)) {
            mCompanyList = new ArrayList<AgentBean.Object>();
        } else {
            AgentBean agentBean = mGson.fromJson(result, AgentBean.class);
            mCompanyList = agentBean.data;
        }
        return mCompanyList;
    }

    @Override
    public List<AgentBean.Object> getHistoryData() {
        // The history is stored as a whole AgentBean JSON, so it parses with the same class as the
        // full company list.
        String result = LruCacheHelper.getInstance().get(getHistoryKey());
        if (TextUtils.isEmpty(result)) {
            mHistoryCompanyList = new ArrayList<AgentBean.Object>();
        } else {
            AgentBean historyCompanyBean = mGson.fromJson(result, AgentBean.class);
            mHistoryCompanyList = historyCompanyBean.data;
        }
        return mHistoryCompanyList;
    }

    @Override
    protected CommonAdapter getSearchAdapter() {
        return new CommonAdapter<AgentBean.Object>(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, AgentBean.Object object) {
                // Results reuse the child row layout of the company list adapter, bound through
                // the same name view id.
                holder.setText(R.id.company_list_name_tv, object.companyName);
            }

            @Override
            public int getLayoutId() {
                return R.layout.economycompany_list_item_child_layout;
            }
        };
    }

    @Override
    protected void initHotSearchLayout() {
        mHotSearchLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initHotSearch() {
    }


    @Override
    protected CommonAdapter getHistoryAdapter() {
        return new CommonAdapter<AgentBean.Object>(mActivty) {
            @Override
            public void convert(final CommonViewHolder holder, final AgentBean.Object object) {
                holder.setText(R.id.tv_history, object.companyName);
                holder.setOnClick(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The contains check relies on AgentBean.Object equality to find the
                        // tapped entry.
                        if (mHistoryCompanyList.contains(object)) {
                            mHistoryCompanyList.remove(object);
                        }
                        // The remaining history is rebuilt as {"data":[...]}: each company is
                        // turned into a Gson string and parsed back into a JSONObject, so
                        // getHistoryData can read it as an AgentBean.
                        JSONObject dataObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        String companyStr = null;
                        try {
                            for (AgentBean.Object company : mHistoryCompanyList) {
                                companyStr = mGson.toJson(company);
                                JSONObject object = new JSONObject(companyStr);
                                jsonArray.put(object);
                            }
                            dataObject.put("data", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LruCacheHelper.getInstance()
                                .save(getHistoryKey(), dataObject.toString());
                        // Redraws the history with the shortened list right after saving it.
                        showHistoryListData(mHistoryCompanyList);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_search_history_layout;
            }
        };
    }

    @Override
    public String getHistoryKey() {
        // The same key is used for reading in getHistoryData and for writing in the delete
        // handler.
        return "economy_search_history_list";
    }
}
