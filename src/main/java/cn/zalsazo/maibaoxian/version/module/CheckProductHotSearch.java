/*
 * Fetches the hot search product data on every startCheck(), since the local version is always "0"
 * and the server version is JUST_CHECK. The raw response overwrites the LruCacheHelper entry
 * hot_search_product_id and goes to the callback.
 */
package cn.zalsazo.maibaoxian.version.module;

import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import java.util.HashMap;
import java.util.Map;

public class CheckProductHotSearch extends CheckBase {

    @Override
    public String getLocalVersion() {
        return "0";
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    @Override
    public void request() {
        Map<String,Object> map = new HashMap<>();
        map.put("cKey","YOUR_CKEY");
        new BrokerJsonRequest(null)
                .setParams(map)
                .setUrl("/Product/getSearchHot")
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        // No version is kept and the save result is not checked, so the callback
                        // fires whether or not caching worked.
                        LruCacheHelper.getInstance().save("hot_search_product_id",string);
                        if (mCheckCallback != null) {
                            mCheckCallback.onCheckVersionSucceed(string);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (mCheckCallback != null) {
                            mCheckCallback.onCheckVersionFailed(errorCode);
                        }
                    }
                }).request();
    }
}
