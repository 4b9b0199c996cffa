package cn.zalsazo.maibaoxian.okhttp.cookie;

import java.util.List;

import cn.zalsazo.maibaoxian.okhttp.cookie.store.CookieStore;
import cn.zalsazo.maibaoxian.okhttp.cookie.store.HasCookieStore;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar backed by a CookieStore.
 */
public class CookieJarImpl implements CookieJar, HasCookieStore {
    private final CookieStore mCookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        if (cookieStore == null) {
            throw new IllegalArgumentException("cookieStore can not be null.");
        }
        mCookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCookieStore.add(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return mCookieStore.get(url);
    }

    @Override
    public CookieStore getCookieStore() {
        return mCookieStore;
    }
}
