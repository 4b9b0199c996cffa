package cn.zalsazo.maibaoxian.okhttp.cookie.store;

/**
 * 持有 Cookie 存储器
 */

public interface HasCookieStore {
    /**
     * Gives access to the store holding this object's cookies.
     */
    CookieStore getCookieStore();
}
