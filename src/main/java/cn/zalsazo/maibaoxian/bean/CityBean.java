/*
 * Parses a JSON array of city objects into City records and groups them by their order letter.
 * parseCityBean builds the list, then parseCityMap walks it once and starts a new group whenever
 * order differs from the previous city's. The result keeps insertion order, and grouping is
 * complete only when the input is already sorted by order.
 */
package cn.zalsazo.maibaoxian.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityBean {

    /*
    [{
    "order": "A",
    "city": "安庆",
    "pinyin": "anqing"
    "province": "安徽"
  }, {
    "order": "A",
    "city": "安阳",
    "pinyin": "anyang"
    "province": "安徽"
  }]
   */

    public List<City> cityList;

    public static class City {
        /**
         * 归属省份
         */
        public String province;

        public String order;

        /**
         * 城市名称
         */
        public String city;

        /**
         *无声调的小写拼音
         */
        public String pinyin;

        @Override
        public String toString() {
            return city;
        }

        @Override
        public boolean equals(Object obj) {
            // Cities are equal only when both names are non-empty and match; hashCode uses the
            // same city field.
            if (this != null && obj != null && obj instanceof City  ) {
                City other = (City) obj;
                return !TextUtils.isEmpty(other.city) && !TextUtils.isEmpty(city) && other.city.equals(city);
            }
            return false;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((city == null) ? 0 : city.hashCode());
            return result;
        }
    }

    public static CityBean parseCityBean(String cityInfo) {
        CityBean cityBean = new CityBean();
        cityBean.cityList = new ArrayList<>();
        // A missing key or a bad element throws JSONException, which ends the loop but keeps the
        // cities added before it.
        try {
            JSONArray cityObjList = new JSONArray(cityInfo);
            int arraySize = cityObjList.length();
            for (int i = 0; i < arraySize; i++) {
                JSONObject cityJSONObject = cityObjList.getJSONObject(i);
                City city = new City();
                city.order = cityJSONObject.getString("order");
                city.city = cityJSONObject.getString("city");
                city.pinyin = cityJSONObject.getString("pinyin");
                city.province = cityJSONObject.getString("province");
                cityBean.cityList.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cityBean;
    }

    public static Map<String, List<City>> parseCityMap(CityBean cityBean) {

        Map<String, List<City>> cityMap = null;
        String order = null;
        List<City> cityList = cityBean.cityList;

        cityMap = new LinkedHashMap<>();
        List<City> subList = null;
        // Orders A, A, B give {A: first two, B: third}; orders A, B, A put a fresh list for the
        // second A, which replaces the first A group.
        for (City city : cityList) {
            if (!TextUtils.equals(order, city.order)) {
                order = city.order;
                subList = new ArrayList<>();
                subList.add(city);
                cityMap.put(order, subList);
            } else {
                subList.add(city);
            }
        }
        return cityMap;
    }

}
