package cn.zalsazo.maibaoxian.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory and in SharedPreferences "cookie_store" (key host|name|domain|path,
 * value the cookie's header text), so they outlive the process. Expired cookies are dropped.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "cookie_store";
    private static final String SEP = "|";
    private static PersistentCookieStore mInstance;

    private final SharedPreferences mPrefs;
    /** host -> (key -> cookie) */
    private final Map<String, Map<String, Cookie>> mCookies = new HashMap<>();

    public static synchronized PersistentCookieStore singleInstance() {
        if (mInstance == null) {
            mInstance = new PersistentCookieStore(BrokerApplication.getApplication());
        }
        return mInstance;
    }

    private PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            String key = entry.getKey();
            String host = key.substring(0, Math.max(0, key.indexOf(SEP)));
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                hostMap(host).put(key, cookie);
            }
        }
    }

    private Map<String, Cookie> hostMap(String host) {
        Map<String, Cookie> map = mCookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            mCookies.put(host, map);
        }
        return map;
    }

    private static String keyOf(String host, Cookie cookie) {
        return host + SEP + cookie.name() + SEP + cookie.domain() + SEP + cookie.path();
    }

    private static boolean expired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> cookies) {
        if (cookies == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            String key = keyOf(uri.host(), cookie);
            if (expired(cookie)) {
                hostMap(uri.host()).remove(key);
                editor.remove(key);
            } else {
                hostMap(uri.host()).put(key, cookie);
                if (cookie.persistent()) {
                    editor.putString(key, cookie.toString());
                } else {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        for (Map<String, Cookie> map : mCookies.values()) {
            Iterator<Map.Entry<String, Cookie>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Cookie> entry = it.next();
                if (expired(entry.getValue())) {
                    it.remove();
                    mPrefs.edit().remove(entry.getKey()).apply();
                } else if (entry.getValue().matches(uri)) {
                    result.add(entry.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        for (Map<String, Cookie> map : mCookies.values()) {
            result.addAll(map.values());
        }
        return result;
    }

    @Override
    public synchronized boolean remove(HttpUrl uri, Cookie cookie) {
        String key = keyOf(uri.host(), cookie);
        Map<String, Cookie> map = mCookies.get(uri.host());
        boolean removed = map != null && map.remove(key) != null;
        mPrefs.edit().remove(key).apply();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        mCookies.clear();
        mPrefs.edit().clear().apply();
        return true;
    }
}
