/*
 * Company search popup built on CommonSearchPopWindow. It supplies the full company list parsed
 * from CompanyBean.getAllCompaniesInfo, matches companies by a substring of their short name, and
 * reads and writes a search history kept as JSON in LruCacheHelper under the key from
 * getHistoryKey. Result rows show the company logo from a downloaded file if one exists, and
 * otherwise from the bundled assets. History rows have a delete button that rewrites the stored
 * history and refreshes the list. The hot-search area is hidden. getHistoryData and the history
 * delete handler use mGson, which only initSearchData creates.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CompanyBean;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.searchview.CommonAdapter;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;
import cn.zalsazo.maibaoxian.view.searchview.CommonViewHolder;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySearchView extends CommonSearchPopWindow<CompanyBean.Company> {
    private Gson mGson;
    private List<CompanyBean.Company> mHistoryCompanyList;
    private List<CompanyBean.Company> mCompanyList;

    public CompanySearchView(Activity activity) {
        super(activity);
        // Runs after the base constructor so that mHotSearchLayout already exists when it is
        // hidden.
        initHotSearchLayout();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Replaces the empty-result icon and text with company-specific ones.
        Drawable top = mView.getResources().getDrawable(R.mipmap.icon_agency);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        searchNoneTv.setText("未搜索到您要找的保险公司");
    }

    @Override
    protected boolean isMatcher(CompanyBean.Company item, String text) {
        //匹配
        return item.shortname.contains(text);
    }

    @Override
    public List<CompanyBean.Company> initSearchData() {
        //数据聚合后的相似数据
        mGson = new Gson();
        // A null or empty JSON string gives an empty list, so a search finds nothing instead of
        // failing.
        String result = CompanyBean.getAllCompaniesInfo();
        if (TextUtils.isEmpty(result)) {
            mCompanyList = new ArrayList<>();
        } else {
            CompanyBean companyBean = mGson.fromJson(result, CompanyBean.class);
            // The list parsed here is kept in mCompanyList and returned as the searchable data.
            mCompanyList = companyBean.companies;
        }
        return mCompanyList;
    }

    @Override
    public List<CompanyBean.Company> getHistoryData() {
        //历史数据
        String result = LruCacheHelper.getInstance().get(getHistoryKey());
        if (TextUtils.isEmpty(result)) {
            mHistoryCompanyList = new ArrayList<>();
        } else {
            // The history has the same {"companies":[...]} shape as the full company list, so
            // CompanyBean parses both.
            CompanyBean historyCompanyBean = mGson.fromJson(result, CompanyBean.class);
            mHistoryCompanyList = historyCompanyBean.companies;
        }
        return mHistoryCompanyList;
    }

    @Override
    protected CommonAdapter getSearchAdapter() {
        return new CommonAdapter(mActivty) {

            @Override
            public void convert(CommonViewHolder holder, Object item) {
                CompanyBean.Company company = (CompanyBean.Company) item;
                final ImageView companyLogoIv = (ImageView) holder.getView(R.id.company_list_logo_iv);

                // A logo downloaded to data//companyIcons is preferred; otherwise the file of the
                // same name under companyIcons/ in assets is used.
                String path = FileUtils.getFileName("data//companyIcons", company.icon);
                File file = new File(path);
                if (file.exists()) {
                    ImageLoaderHelper.getInstance().displayFromSDCard(path, companyLogoIv);
                } else {
                    path = "companyIcons/" + company.icon;
                    ImageLoaderHelper.getInstance().dispalyFromAssets(path, companyLogoIv);
                }
                holder.setText(R.id.company_list_name_tv, company.shortname);
                // The "new" marker is hidden on every company row.
                holder.setVisibility(R.id.img_new, View.GONE);
            }

            @Override
            public int getLayoutId() {
                return R.layout.company_list_item_child_layout;
            }
        };
    }

    @Override
    protected CommonAdapter getHistoryAdapter() {
        return new CommonAdapter(mActivty) {
            @Override
            public void convert(CommonViewHolder holder, Object item) {
                final CompanyBean.Company company = (CompanyBean.Company) item;
                holder.setText(R.id.tv_history, company.shortname);
                holder.setOnClick(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is found and removed by List.remove, which compares by equals.
                        if (mHistoryCompanyList.contains(company)) {
                            mHistoryCompanyList.remove(company);
                        }
                        //将删除后的数据存入历史记录
                        JSONObject dataObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (CompanyBean.Company company1 : mHistoryCompanyList) {
                                String companyStr = mGson.toJson(company1);
                                JSONObject object = new JSONObject(companyStr);
                                jsonArray.put(object);
                            }
                            dataObject.put("companies", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LruCacheHelper.getInstance().save(getHistoryKey(), dataObject.toString());
                        // Redraws the history from the list with the entry removed.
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
        //缓存到硬盘的Key
        return "company_search_history_list";
    }

    @Override
    protected void initHotSearch() {

    }

    @Override
    protected void initHotSearchLayout() {
        //没有热门搜索相关信息。直接影藏控制器
        mHotSearchLayout.setVisibility(View.GONE);
    }
}
