/*
 * Shows a bottom popup with two wheel pickers for choosing a province and then one of its cities,
 * built from the bundled asset cities/cities.json. The constructor runs initViews, initListener
 * and initData in that order: the views must exist before listeners attach, and the data fill
 * needs both wheels. The JSON array is parsed into City objects and grouped by province in
 * mCityMap, and the map's keys feed the province wheel; turning that wheel refills the city wheel
 * from the map. The complete button passes the two selected strings to the OnCitySelectedListener,
 * while show and the dismiss listener dim and restore the host activity's window.
 */
package cn.zalsazo.maibaoxian.main.consumer.add;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.CityBean;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;
import cn.zalsazo.maibaoxian.view.datepicker.OnLoopSelectedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAddressWindow implements View.OnClickListener{

    private static final int TEXT_SIZE = 18;

    private Activity mActivity;
    private View mView;
    private PopupWindow mWindow;

    private LoopView mProvinceLv;
    private LoopView mCityLv;

    private ArrayList<String> mProvinceList;
    /**
     * Keys are province names in the order they first appear in the JSON, and each value holds
     * that province's cities in file order.
     */
    private Map<String, List<CityBean.City>> mCityMap;

    private OnCitySelectedListener mListener;

    public SwitchAddressWindow(Activity activity) {
        mActivity = activity;
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.switch_address_window, null);
        mProvinceLv = (LoopView) mView.findViewById(R.id.address_window_province_lv);
        mCityLv = (LoopView) mView.findViewById(R.id.address_window_city_lv);

        mWindow = new PopupWindow(mView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus plus a non-null background are what PopupWindow uses to take key input and to
        // close on Back or on a touch outside it.
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether by button, outside touch or Back, restores full opacity
                // and undoes the 0.7 dim set in show.
                backgroundAlpha(1f);
            }
        });
    }
    private void initListener() {

        mView.findViewById(R.id.address_window_close_tv).setOnClickListener(this);
        mView.findViewById(R.id.address_window_compelete_tv).setOnClickListener(this);

        mProvinceLv.setOnLoopSelectedListener(new OnLoopSelectedListener() {
            @Override
            public void onItemSelect(int item) {
                // Reads the selected province name rather than its index and refills the city
                // wheel with that province's cities from mCityMap.
                String province = mProvinceLv.getSelectedString();
                List<CityBean.City> cityList = mCityMap.get(province);
                ArrayList<String> cities = parseCityName(cityList);
                mCityLv.setDataList(cities);
            }
        });
    }

    private ArrayList<String> parseCityName(List<CityBean.City> cities) {
        ArrayList<String> cityList = new ArrayList<>();
        // Keeps only the display names, in the same order as the City list.
        for (CityBean.City city : cities) {
            cityList.add(city.city);
        }
        return cityList;
    }

    private void initData() {
        mProvinceLv.setNotLoop();
        mCityLv.setNotLoop();
        mProvinceLv.setTextSize(TEXT_SIZE);
        mCityLv.setTextSize(TEXT_SIZE);
        // Starts the province wheel at the first entry, so the city wheel is first filled for the
        // first province in the map.
        mProvinceLv.setInitPosition(0);
        mProvinceList = new ArrayList<>();
        FileUtils.getInstance();
        String result = FileUtils.readAssertsFile(mActivity, "cities/cities.json");
        // If the JSON is malformed, parseCityBean keeps the cities read before the error, so the
        // wheels may show a partial list.
        CityBean cityBean = parseCityBean(result);

        mCityMap = parseCityMap(cityBean);
        Set<String> keySet = mCityMap.keySet();
        mProvinceList.clear();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            mProvinceList.add(iterator.next());
        }
        // The wheel setup changes views, so it is run through runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProvinceLv.setDataList(mProvinceList);
                String province = mProvinceLv.getSelectedString();
                List<CityBean.City> cityList = mCityMap.get(province);
                ArrayList<String> cities = parseCityName(cityList);
                mCityLv.setDataList(cities);
            }
        });
    }

    private Map<String, List<CityBean.City>> parseCityMap(CityBean cityBean) {
        List<CityBean.City> cityList = cityBean.cityList;
        Map<String, List<CityBean.City>> map = new LinkedHashMap<>();
        // Grouping example: rows (杭州, 浙江), (北京, 北京), (宁波, 浙江) yield the keys 浙江 then 北京, with 浙江
        // mapped to [杭州, 宁波].
        for (CityBean.City city : cityList) {
            List<CityBean.City> list;
            String province = city.province;
            if (map.containsKey(province)) {
                list = map.get(province);
            } else {
                list = new ArrayList<>();
                map.put(province, list);
            }
            list.add(city);
        }
        return map;
    }

    private CityBean parseCityBean(String result) {
        CityBean cityBean = new CityBean();
        cityBean.cityList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CityBean.City city = new CityBean.City();
                // All four keys are read with getString, so a row missing any of them throws and
                // stops the loop at that row.
                city.order = jsonObject.getString("order");
                city.city = jsonObject.getString("city");
                city.pinyin = jsonObject.getString("pinyin");
                city.province = jsonObject.getString("province");
                cityBean.cityList.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityBean;
    }

    public void show(View view) {
        backgroundAlpha(0.7f);
        // Anchored at the bottom of the given view's window and centred, at the full width set by
        // MATCH_PARENT in initViews.
        mWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        // The isShowing check makes repeated calls harmless.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Alpha is set on the activity's whole window, not on the popup: 0.7 while the picker is
        // open and 1 when it closes.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Both the close and the complete button dismiss first; only complete reports a selection,
        // and only when a listener is set.
        dismiss();
        switch (v.getId()) {
            case R.id.address_window_compelete_tv:
                if (mListener != null) {
                    String provinceName = mProvinceLv.getSelectedString();
                    String cityName = mCityLv.getSelectedString();
                    mListener.onSelected(provinceName, cityName);
                }
                break;
        }
    }

    public void v(String msg) {
    }

    /**
     * Empty or null messages are ignored rather than shown as a blank toast.
     */
    public void t(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        mListener = listener;
    }

    public interface OnCitySelectedListener {
        void onSelected(String province, String city);
    }

}
