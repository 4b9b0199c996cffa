/*
 * Fetches the plan book list with the stored version, or "0" when none is stored. The response is
 * cached in LruCacheHelper under planbook, with its version in CacheUtils. getServerVersion()
 * returns JUST_CHECK, so startCheck() always requests.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

public class CheckPlanBook extends CheckBase {

    @Override
    public String getLocalVersion() {
        String data = LruCacheHelper.getInstance().get("planbook");
        // Missing cached data resets the version to "0", so request() sends "0" instead of a
        // version whose data is gone.
        if (TextUtils.isEmpty(data)) {
            CacheUtils.putPersonalStr("planbook", "0");
            return "0";
        } else {
            return CacheUtils.getPeronalStr("planbook");
        }
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    @Override
    public void request() {
        String cacheVersion = CacheUtils.getPeronalStr("planbook");
        String version;
        // Covers an empty stored version, since request() reads CacheUtils directly and
        // startCheck() with JUST_CHECK never calls getLocalVersion().
        if (TextUtils.isEmpty(cacheVersion)) {
            version = "0";
        } else {
            version = cacheVersion;
        }
        new BrokerJsonRequest(null) {
            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }
        }.setUrl("PlanBook/newMyListApi")
                .addParams("version", version)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        PlanBookBean planBookBean = mGson.fromJson(string, PlanBookBean.class);
                        // A reply with null or empty data leaves the cache and version unchanged,
                        // but the callback still receives it.
                        if (planBookBean.data != null && planBookBean.data.size() > 0) {
                            boolean isSucceed = LruCacheHelper.getInstance().save("planbook", string);
                            if (isSucceed) {
                                CacheUtils.putPersonalStr("planbook", planBookBean.version);
                            }
                        }
                        if (mCheckCallback != null) {
                            mCheckCallback.onCheckVersionSucceed(string);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        v("" + errorCode);
                    }
                }).request();
    }
}
