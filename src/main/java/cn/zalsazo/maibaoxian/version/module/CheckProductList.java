/*
 * Fetches the full insurance product list from the server and caches the raw JSON under
 * "allProductList" with its version beside it. It also builds a de-duplicated list of company
 * names. getLocalVersion supplies the version that request sends. On success the body is cached,
 * parsed and its version stored. Company names are mapped through getCompanyMap's aliases, saved
 * as a JSON array under "productCompanyList", and an "rx.updateProductList" event is posted.
 * Failures are only logged, and this class never invokes mCheckCallback.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;
import android.util.Log;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.ProductBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.rxjava.RxBus;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 获得保险产品列表
 */
public class CheckProductList extends CheckBase {

    /**
     * Returns a fixed string instead of a value read from any cache or response.
     */
    @Override
    public String getServerVersion() {
        return "just check";
    }

    @Override
    public String getLocalVersion() {
        // The stored version counts only while the cached list exists; when the cache is empty the
        // version is reset to "0", so a missing list is never paired with an old version number.
        String all = LruCacheHelper.getInstance().get("allProductList",false);
        String version;
        if (TextUtils.isEmpty(all)) {
            CacheUtils.putString("allProductList","0");
            version = "0";
        } else {
            version = CacheUtils.getString("allProductList");
        }
        return version;
    }

    @Override
    public void request() {
        Map<String,Object> map = new HashMap<>();
        map.put("cKey", "YOUR_C_KEY");
        // getLocalVersion may reset the stored version to "0" as a side effect of this call.
        map.put("version", getLocalVersion());

        new BrokerJsonRequest(null)
                .setParams(map)
                .setSuccessCode("200")
                .setUrl("Product/getProducts")
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        //保存到缓存里
                        if (!TextUtils.isEmpty(result)) {
                            // The raw body is cached before parsing, and the version and company
                            // list are updated only when this save returns true.
                            boolean isSave = LruCacheHelper.getInstance().save("allProductList", result, false);
                            Log.d("ProductList_Debug","result === >" + isSave);
                            if (isSave) {
                                Gson gson = new Gson();
                                // The alias map is rebuilt from resources on every successful
                                // response.
                                Map<String,String> companys = getCompanyMap();
                                ProductBean productBeans = gson.fromJson(result,ProductBean.class);
                                // The version is recorded only after the raw list was saved, so
                                // the stored version matches the cached list.
                                CacheUtils.putString("allProductList",productBeans.version);
                                if (productBeans.data != null) {
                                    // The set removes duplicate names, so the JSON array follows
                                    // HashSet iteration order, not server order.
                                    Set<String> sets = new HashSet<>();
                                    for (ProductBean.Product product : productBeans.data) {
                                        String companyName = product.companyName;
                                        // With an entry "A B" in the map, a product whose
                                        // companyName is "A" is counted as "B"; names without an
                                        // entry are kept as they are.
                                        String newName = companys.get(companyName);
                                        if (!TextUtils.isEmpty(newName)) {
                                            companyName = newName;
                                        }
                                        sets.add(companyName);
                                    }

                                    JSONArray jsonArray = new JSONArray(sets);
                                    Log.d("ProductList_Debug","List === >" + jsonArray.toString());
                                    LruCacheHelper.getInstance().save("productCompanyList", jsonArray.toString(), false);
                                    //可升级可以去通知更新
                                    RxBus.get().post("rx.updateProductList", "update");
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Log.d("ProductList_Debug","errorCode === >" + errorCode);
                    }
                })
                .request();
    }

    /**
     * 获得公司的映射
     */
    public static Map<String, String> getCompanyMap() {
        // Each entry must hold a key and a value separated by a single space: "X Y" maps X to Y,
        // an entry with no space throws at infos[1], and a repeated key keeps the last value.
        String[] companys = BrokerApplication.getApplication().getResources().getStringArray(R.array.company_map);
        Map<String,String> maps = new HashMap<>(companys.length);
        for (String s : companys) {
            String[] infos = s.split(" ");
            maps.put(infos[0], infos[1]);
        }
        return maps;
    }
}
