/*
 * Lets the user pick a city. It parses the bundled city asset into a map of grouped cities and
 * feeds that map to an expandable list whose first two groups are the current city and the hot
 * cities, then opens every group. A side index bar jumps to a group by its letter, and a search
 * pop-up lets the user type a city instead. A pick made either way goes back to the caller as an
 * extra under FLAG_CURRENT_CITY, with FLAG_SELECT_COMPELETED as the result code, and the screen
 * closes. A pick from search also moves that city to the front of the search history in the LRU
 * cache.
 */
package cn.zalsazo.maibaoxian.main.todo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;
import cn.zalsazo.maibaoxian.bean.CityBean;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.AssortView;
import cn.zalsazo.maibaoxian.view.searchview.CommonSearchPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该界面功能：切换城市
 */
public class SwitchAddressActivity extends BaseActivity {
    /**
     * Both this key and FLAG_SELECTED_RESULT are the string "city", so the incoming current city
     * and the returned selection share one extra name.
     */
    public final static String FLAG_CURRENT_CITY = "city";
    public final static String FLAG_SELECTED_RESULT = "city";

    /**
     * Passed to setResult as the result code that marks a completed pick.
     */
    public final static int FLAG_SELECT_COMPELETED = 888;

    private CityBean mCity;

    //存放全部城市
    private Map<String, List<CityBean.City>> mCityMap;

    private ExpandableListView mAllCityELv;
    private AssortView mAssortView;
    private SwitchAddressAllCityAdapter mAllCityAdapter;
    private String mCurrentCity;
    /**
     * Built in onInitData; it hands the city map to the adapter and then expands the groups.
     */
    private Runnable mRefreshAdapterRunnable;
    private LinearLayout mSearchLayout;
    private SearchAddressWindow mSearchWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_address);
    }

    @Override
    public void onInitViews() {
        mAllCityELv = (ExpandableListView) findViewById(R.id.switch_address_all_city_elv);
        mAssortView = (AssortView) findViewById(R.id.switch_address_assort_view);
        mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
    }

    @Override
    public void onInitListeners() {
        mSearchLayout.setOnClickListener(this);
        // 设置 ExpandableListView 的父项不可以点击
        mAllCityELv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes header taps, so groups cannot be collapsed by tapping
                // them and every city stays shown.
                return true;
            }
        });
        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String str) {
                // The hot label goes straight to group 1, because it is not one of the adapter's
                // letter keys.
                if (TextUtils.equals(str, "热门")) {
                    mAllCityELv.setSelectedGroup(1);
                    return;
                }
                // Example: with adapter keys [A, B, C], touching B gives index 1, which becomes
                // group 3 after skipping the current and hot groups. A letter with no key gives
                // -1, and the list does not move.
                int index = mAllCityAdapter.indexOf(str);
                if (-1 != index) {
                    // 当前城市组 和 热门城市组
                    index = index + 2;
                    mAllCityELv.setSelectedGroup(index);
                }
            }

            @Override
            public void onTouchAssortUP() {

            }
        });
        mSearchWindow = new SearchAddressWindow(this);
        mSearchWindow.setOnSearchItemClickListener(new CommonSearchPopWindow.OnSearchItemCLickListener() {
            @Override
            public void onSearchItemClick(Object item) {

                CityBean.City city = (CityBean.City) item;

                Intent intent = new Intent();
                intent.putExtra(FLAG_CURRENT_CITY, city.city);

                setResult(FLAG_SELECT_COMPELETED, intent);
                //保存历史数据
                List<CityBean.City> cityList = new ArrayList<CityBean.City>();
                // The cache is read afresh rather than taking the window's list, so the stored
                // history is the base for this update.
                String historyJson = LruCacheHelper.getInstance().get(mSearchWindow.getHistoryKey());

                if (TextUtils.isEmpty(historyJson)) {
                    cityList = new ArrayList<CityBean.City>(1);
                } else {

                    CityBean historyCity = CityBean.parseCityBean(historyJson);
                    cityList = historyCity.cityList;
                }

                // Removing an equal entry and then inserting at 0 keeps each city only once and
                // puts the latest pick first. For example, history [A, B, C] with B picked becomes
                // [B, A, C].
                if (cityList.contains(city)) {
                    cityList.remove(city);
                }

                cityList.add(0, city);

                // The whole list is re-serialized, city by city, through Gson and then org.json. A
                // conversion error stops the loop, and the array built so far is still saved.
                JSONArray jsonArray = new JSONArray();

                try {
                    for (CityBean.City c : cityList) {
                        String jsonStr = mGson.toJson(c);
                        JSONObject jObj = new JSONObject(jsonStr);
                        jsonArray.put(jObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                LruCacheHelper.getInstance().save(mSearchWindow.getHistoryKey(), jsonArray.toString());
                // Reloads the window's history list from the cache entry just written.
                mSearchWindow.getHistoryData();
                finish();
            }
        });
    }

    @Override
    public void onInitData() {
        setTitle("切换位置", this);

        Intent intent = getIntent();
        // Null when the caller passes no city. The current-city row is then blank, and tapping it
        // returns an empty string.
        mCurrentCity = intent.getStringExtra(FLAG_CURRENT_CITY);
        mAllCityAdapter = new SwitchAddressAllCityAdapter(this, mCurrentCity);
        mAllCityELv.setAdapter(mAllCityAdapter);
        mRefreshAdapterRunnable = new Runnable() {
            @Override
            public void run() {
                mAllCityAdapter.setCityList(mCityMap);
                // The list's row count is read once before the loop. With every group still
                // collapsed on this first fill, it equals the number of groups.
                int count = mAllCityELv.getCount();
                for (int i = 0; i < count; i++) {
                    mAllCityELv.expandGroup(i);
                }
            }
        };
        FileUtils.getInstance();
        String cityJson = FileUtils.readAssertsFile(this, "cities/cities.json");
        mCity = CityBean.parseCityBean(cityJson);
        mCityMap = CityBean.parseCityMap(mCity);
        // runOnUiThread runs the refresh at once when called on the main thread, and posts it
        // otherwise.
        runOnUiThread(mRefreshAdapterRunnable);

        // Picks from the full list return only the name and leave the search history untouched.
        SwitchAddressAllCityAdapter.OnCityClickedListener listener = new SwitchAddressAllCityAdapter.OnCityClickedListener() {
            @Override
            public void onCityClicked(String city) {

                Intent intent = new Intent();
                intent.putExtra(FLAG_CURRENT_CITY, city);
                setResult(FLAG_SELECT_COMPELETED, intent);
                finish();
            }
        };

        mAllCityAdapter.setOnCityClickedListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button closes the screen without setting a result.
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.layout_search:
                // 弹出搜索窗口
                mSearchWindow.show(mSearchLayout);
                break;

            default:
                break;
        }
    }
}
