/*
 * Stores the last review result, a hash plus the result beans, as JSON under one fixed key, and
 * builds the hash from a Uid-to-version map.
 */
package cn.zalsazo.maibaoxian.main.review;

import cn.zalsazo.maibaoxian.utils.MD5Utils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.util.Map;

public class ReviewCache {

    /**
     * Joins each entry as key, value and comma in the map's iteration order, so {a=2, b=1} hashes
     * "a,2,b,1,". Callers pass TreeMaps to keep that order sorted.
     */
    public static String abstractString(Map<String, Integer> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            builder.append(String.format("%s,%d,", entry.getKey(), entry.getValue()));
        }
        return MD5Utils.MD5(builder.toString());
    }

    public static void saveCache(ReviewCacheData data) {
        Gson gson = new Gson();
        String string = gson.toJson(data);
        // One fixed key, so each save replaces the previous one.
        LruCacheHelper.getInstance().save("review_cache_data", string);
    }

    public static ReviewCacheData readFromCache() {
        String json = LruCacheHelper.getInstance().get("review_cache_data");
        // No stored value means no previous review.
        if (Utils.isEmpty(json)) return null;
        Gson gson = new Gson();
        return gson.fromJson(json, ReviewCacheData.class);
    }
}
