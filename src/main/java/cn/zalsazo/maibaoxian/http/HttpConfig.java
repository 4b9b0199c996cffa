/*
 * Shared constants for talking to the server: base address, keys, request timeout and upload field
 * names. Also builds the version suffix appended to the User-Agent header.
 */
package cn.zalsazo.maibaoxian.http;

import android.content.Context;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;

public class HttpConfig {

    public static final String DOMAIN = "http://api.example/";

    /**
     * 接口通信时使用的key
     */
    public static final String CKEY = "YOUR_CKEY";

    /**
     * 日志文件上传时的验证码
     */
    public static final String UPLOAD_LOG_FILE_CHECK = "YOUR_UPLOAD_CHECK";

    /**
     * 日志文件上传时的键名
     */
    public static final String UPLOAD_LOG_FILE_KEY = "upFile";

    /**
     * 请求超时时间 单位：毫秒
     */
    public static final int TIME_OUT_DELAY = 30 * 1000;

    public static final String UPLOAD_KEY_IMG = "uploadimage[]";

    public static final String UPLOAD_KEY_DATA = "postdata";

    /**
     * Both variants return a leading space, the app name, a slash and the version, ready to append
     * to the system agent. This one reads the version through AndroidUtils from the context. The
     * other reads BrokerApplication.VERSION_INFO.
     */
    public static final String getUserAgent(Context context) {
        return String.format(" MaiBaoXian/%s", AndroidUtils.getVersion(context));
    }

    public static final String getUserAgent() {
        return String.format(" MaiBaoXian/%s", BrokerApplication.VERSION_INFO);
    }
}
