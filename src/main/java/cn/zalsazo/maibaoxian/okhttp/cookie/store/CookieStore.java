/*
 * Contract for a cookie store keyed by HttpUrl: add and look up cookies per URL, list every stored
 * cookie, and remove one cookie or all of them.
 */
package cn.zalsazo.maibaoxian.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie 存储器
 */

public interface CookieStore {
    void add(HttpUrl uri, List<Cookie> cookie);

    List<Cookie> get(HttpUrl uri);

    List<Cookie> getCookies();

    boolean remove(HttpUrl uri, Cookie cookie);

    boolean removeAll();
}
