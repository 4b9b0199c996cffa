/*
 * Keeps cookies in two places at once: the Android WebView CookieManager and the
 * PersistentCookieStore singleton. Every incoming URL first passes through ipToHostMap, so a
 * request made to a bare IP is stored and looked up under the host name that the hijack map pairs
 * with that IP. add writes to both stores, and get merges the persistent cookies with the ones
 * WebView holds for the URL. getCookies, remove and removeAll act on the persistent store alone.
 */
package cn.zalsazo.maibaoxian.okhttp.cookie.store;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.zalsazo.maibaoxian.version.module.CheckHijackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * WebView 存储器
 */

public class WebViewCookieStore implements CookieStore {

    private Context mContext;
    private CookieManager mCookieManager;
    private CookieSyncManager mCookieSyncManager;
    private PersistentCookieStore mPersistentCookieStore;

    public WebViewCookieStore (Context context){
        mContext = context;
        // CookieSyncManager.createInstance must run before its sync can be used. sync pushes
        // WebView's in-memory cookies to its storage, and here it runs after cookie acceptance is
        // switched on.
        mCookieSyncManager = CookieSyncManager.createInstance(mContext);
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        mCookieSyncManager.sync();
        mPersistentCookieStore = PersistentCookieStore.singleInstance();
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        HttpUrl httpUrl = ipToHostMap(uri);
        if(null != cookies) {
            String url = httpUrl.url().toString();
            for (Cookie cookie : cookies) {
                mCookieManager.setCookie(url,cookie.toString());
            }
            // Syncs once after the loop rather than once per cookie.
            mCookieSyncManager.sync();
        }
        mPersistentCookieStore.add(httpUrl, cookies);
    }

    /**
     * 将Cookie类转换为Okhttp需要的Cookie。
     * 同时，返回包含WebView Cookie的Cookie列表。
     */
    @Override
    public List<Cookie> get(HttpUrl uri) {
        HttpUrl httpUrl = ipToHostMap(uri);
        String url = httpUrl.url().toString();
        String webViewCookie = mCookieManager.getCookie(url);
        List<Cookie> cookies = mPersistentCookieStore.get(httpUrl);
        if(cookies == null) {
            cookies = new ArrayList<>();
        }
        // WebView returns all its cookies for the URL as one "a=1; b=2" string, and Cookie.parse
        // reads a single Set-Cookie header, so the string is split and each name=value pair
        // becomes its own cookie.
        if (!TextUtils.isEmpty(webViewCookie)) {
            for (String pair : webViewCookie.split(";")) {
                Cookie cookie = Cookie.parse(httpUrl, pair.trim());
                if(cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    /**
     * 如果url使用的是IP,便将其转换成对应的域名
     */
    private HttpUrl ipToHostMap(HttpUrl httpUrl) {
        String host = httpUrl.host();
        if (isIp(host)) {
            Map<String, Object> hijackMap = CheckHijackInfo.getHijackMap();
            if (hijackMap != null) {
                // hostIPs maps a host name to its IP, so the match is made on the value and the
                // key is the replacement.
                Map<String, String> ipMap = (Map<String, String>) hijackMap.get("hostIPs");
                if (ipMap != null) {
                    for (Map.Entry<String, String> entry : ipMap.entrySet()) {
                        String value = entry.getValue();
                        if (host.equals(value)) {
                            String httpUrlStr = httpUrl.url().toString().replace(host, entry.getKey());
                            httpUrl = HttpUrl.parse(httpUrlStr);
                        }
                    }
                }
            }
        }
        return httpUrl;
    }

    /**
     * 判断是否是ip
     */
    public static boolean isIp(String url) {
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(url);
        return !matcher.find();
    }

    @Override
    public List<Cookie> getCookies() {
        return mPersistentCookieStore.getCookies();
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        return mPersistentCookieStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return mPersistentCookieStore.removeAll();
    }
}
