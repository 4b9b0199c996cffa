/*
 * Fetches the EconomyCompany/queryCompanyInfo data, sending the locally known version. The
 * response body goes to LruCacheHelper and its version to CacheUtils, both under the key
 * economyCompanyList. getServerVersion() returns JUST_CHECK, so startCheck() always requests.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.AgentBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.util.List;
import java.util.Set;

public class CheckEconomyCompanySearch extends CheckBase {

    private static final String AGENT_INFO = "EconomyCompany/queryCompanyInfo";
    private Set<String> companyList;
    private static List<AgentBean.Object> mList;

    @Override
    public String getLocalVersion() {
        // If the cached body is gone, the stored version is reset to "0", so the request sends "0"
        // instead of a version whose data is no longer held.
        String data = LruCacheHelper.getInstance().get("economyCompanyList", false);
        if (TextUtils.isEmpty(data)){
            CacheUtils.putString("economyCompanyList","0");
            return "0";
        }else{
            return CacheUtils.getString("economyCompanyList");
        }
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    @Override
    public void request() {
        new BrokerJsonRequest(null).setUrl(AGENT_INFO)
                .addParams("version",getLocalVersion())
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        Gson gson = new Gson();
                        AgentBean agentBean = gson.fromJson(string, AgentBean.class);
                        // The version is written before the body is saved, and the callback gets
                        // the raw response.
                        CacheUtils.putString("economyCompanyList",agentBean.version);
                        LruCacheHelper.getInstance().save("economyCompanyList", string, false);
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
