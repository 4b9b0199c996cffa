/*
 * Provides a search pop-up for picking a city. It loads the full city list from the bundled
 * cities/cities.json asset as the data to match against, and it reads previously chosen cities
 * from the LRU cache under a fixed key as the history. Typed text is matched against each city's
 * Chinese name when the text is Chinese, and against its pinyin otherwise. Search results and
 * history rows use separate adapters. Each history row has a delete button that removes the city,
 * writes the whole remaining list back to the cache as a JSON array, and redraws the history.
 */
package cn.zalsazo.maibaoxian.main.todo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CityBean;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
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

public class SearchAddressWindow extends CommonSearchPopWindow<CityBean.City> {
    //所有的城市
    private List<CityBean.City> mCityList;
    //所有的搜索 历史
    private List<CityBean.City> mSearchHistoryList;
    /**
     * Bean parsed from the asset; when the asset text is empty it is an empty CityBean, so it is
     * never left null after initSearchData.
     */
    private CityBean mCity;
    /**
     * Bean parsed from the cached history, or an empty CityBean when nothing is cached.
     */
    private CityBean mHistoryCity;
    /**
     * Set only in initSearchData and used by the history delete handler, so initSearchData must
     * have run before a history row's delete button is pressed.
     */
    private Gson mGson;

    public SearchAddressWindow(Activity activity) {
        super(activity);
        // Called right after super(activity), so mHotSearchLayout must already exist once the base
        // constructor returns.
        initHotSearchLayout();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onInitData() {
        super.onInitData();

        Drawable drawable = mView.getResources().getDrawable(R.mipmap.img_nodata);
        searchNoneTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        searchNoneTv.setText("未搜索到您要找的城市");
    }

    /**
     * 中文按城市名匹配，否则按拼音匹配
     *
     * @param item
     * @param text
     * @return
     */
    @Override
    protected boolean isMatcher(CityBean.City item, String text) {
        boolean isMatcher = false;
        // Example: "北" is Chinese and so is tested against names like "北京"; "bei" is not, so it is
        // tested against the pinyin field. Both tests are plain case-sensitive substring checks.
        if (Utils.isChineseChar(text)) {
            isMatcher = item.city.contains(text);
        } else {
            isMatcher = item.pinyin.contains(text);
        }
        return isMatcher;
    }

    @Override
    public List<CityBean.City> initSearchData() {

        mGson = new Gson();
        // Starts as an empty list so that an empty or missing asset yields no search data rather
        // than null.
        mCityList = new ArrayList<>(1);
        FileUtils.getInstance();
        String cityJson = FileUtils.readAssertsFile(mActivty, "cities/cities.json");
        if (TextUtils.isEmpty(cityJson)) {
            mCity = new CityBean();
        } else {

            mCity = CityBean.parseCityBean(cityJson);
            // On a non-empty asset this is the bean's own cityList reference, so later changes to
            // it show in mCity too.
            mCityList = mCity.cityList;
        }

        return mCityList;
    }

    @Override
    public List<CityBean.City> getHistoryData() {
        // Rebuilt from the cache on every call, so the list the delete handler edits is whatever
        // this call last returned.
        mSearchHistoryList = new ArrayList<>(1);
        String historyJson = LruCacheHelper.getInstance().get(getHistoryKey());
        if (TextUtils.isEmpty(historyJson)) {
            mHistoryCity = new CityBean();
        } else {
            mHistoryCity = CityBean.parseCityBean(historyJson);
            mSearchHistoryList = mHistoryCity.cityList;
        }

        return mSearchHistoryList;
    }

    @Override
    protected CommonAdapter getSearchAdapter() {
        CommonAdapter searchAdapter = new CommonAdapter(mActivty) {

            @Override
            public void convert(CommonViewHolder holder, Object item) {
                holder.setText(R.id.switch_address_item_city_tv, ((CityBean.City) item).city);
            }

            @Override
            public int getLayoutId() {
                return R.layout.switch_address_item_city;
            }
        };
        return searchAdapter;
    }

    @Override
    protected CommonAdapter getHistoryAdapter() {

        CommonAdapter historyAdapter = new CommonAdapter(mActivty) {

            @Override
            public void convert(CommonViewHolder holder, Object item) {
                final CityBean.City historyItem = (CityBean.City) item;
                holder.setText(R.id.tv_history, historyItem.city);
                holder.setOnClick(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal relies on CityBean.City equality; when no equal entry is
                        // present, the list is still saved back unchanged.
                        if (mSearchHistoryList.contains(historyItem)) {
                            mSearchHistoryList.remove(historyItem);
                        }
                        // The whole remaining list is re-serialized instead of patched: Gson turns
                        // each city into a JSON string, and org.json parses it into an object for
                        // the array. If one conversion throws, the cities added before it are
                        // kept, the rest are dropped, and the partial array is still saved.
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (CityBean.City city : mSearchHistoryList) {
                                String jsonStr = mGson.toJson(city);
                                JSONObject jObj = new JSONObject(jsonStr);
                                jsonArray.put(jObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Uses the same key the activity writes under, so deleting here and saving
                        // a pick there edit one cache entry.
                        LruCacheHelper.getInstance().save(SearchAddressWindow.this.getHistoryKey(), jsonArray.toString());
                        showHistoryListData(mSearchHistoryList);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_search_history_layout;
            }
        };
        return historyAdapter;
    }

    @Override
    protected String getHistoryKey() {
        // One fixed key shared by every read and write of the city search history.
        return "city_search_history_list";
    }

    @Override
    protected void initHotSearch() {

    }

    @Override
    protected void initHotSearchLayout() {
        // Hides the hot search area, which initHotSearch never fills.
        mHotSearchLayout.setVisibility(View.GONE);
    }
}
