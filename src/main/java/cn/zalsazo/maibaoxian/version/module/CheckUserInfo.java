/*
 * Fetches the current user's profile and merges it with the cached login info. The merged JSON is
 * parsed, its key fields are copied into CacheUtils, and the JSON is written back to the LRU cache
 * as "login_info". Both version methods return the same fixed string. The callback receives the
 * merged JSON on success and the error code on failure.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.LoginBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

/**
 * 获取用户信息的检查版本
 */
public class CheckUserInfo extends CheckBase {

    @Override
    public String getServerVersion() {
        return "just check";
    }

    @Override
    public String getLocalVersion() {
        return "just check";
    }

    @Override
    public void request() {

        String url = "user/info";
        new BrokerJsonRequest(null).setUrl(url).setListener(new BrokerBaseRequest.OnRequestListener() {

            @Override
            public void onSucceed(String result) {
                // On the first fetch there is no cached info and the response is used as is;
                // otherwise LoginBean.mergerLoginBean combines the cached JSON with the new
                // response.
                String oldInfo = LruCacheHelper.getInstance().get("login_info");
                String newInfo;
                if (TextUtils.isEmpty(oldInfo)) {
                    newInfo = result;
                } else {
                    //合并数据
                    newInfo = LoginBean.mergerLoginBean(oldInfo, result);
                }
                // The merged text is parsed, so the stored fields reflect the merge rather than
                // the raw response.
                LoginBean loginBean = mGson.fromJson(newInfo, LoginBean.class);
                LoginBean.UserInfo userInfo = loginBean.data;
                //保存个人信息
                CacheUtils.putString("current_uid", userInfo.Uid);
                // Each identity field goes to a "current_*" key in the shared store, while the
                // head image below goes to the personal store.
                CacheUtils.putString("current_aid", userInfo.Aid);
                CacheUtils.putString("current_skey", userInfo.sKey);
                CacheUtils.putString("current_idcard", userInfo.IDCard);
                CacheUtils.putString("current_company", userInfo.company);
                CacheUtils.putString("current_mobile", userInfo.Mobile);
                //存储头像
                CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);

                //缓存
                LruCacheHelper.getInstance().save("login_info", newInfo);

                // The callback gets the merged JSON, the same text just cached, not the raw
                // response.
                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionSucceed(newInfo);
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
