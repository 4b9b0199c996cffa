/*
 * Compares the stored head_img version, or "0" when no image is cached, with the server version
 * stored under head_imgServer; startCheck() calls request() only when they differ, e.g. "0"
 * against "3".
 */
package cn.zalsazo.maibaoxian.version.module;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

public class CheckHeadImage extends CheckBase {

    @Override
    public String getLocalVersion() {
        String data = LruCacheHelper.getInstance().get("head_img");
        if (TextUtils.isEmpty(data)) {
            return "0";
        } else {
            return CacheUtils.getPeronalStr("head_img");
        }
    }

    @Override
    public String getServerVersion() {
        return CacheUtils.getPeronalStr("head_imgServer");
    }

    @Override
    public void request() {

    }
}
