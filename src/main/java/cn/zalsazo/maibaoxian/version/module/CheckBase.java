/*
 * Shared flow for the version checks that extend it: startCheck() takes the subclass's server
 * version, compares it with getLocalVersion(), and calls request() only when they differ or when
 * the version is JUST_CHECK, which forces a request. Subclasses report results through the
 * callback set with setOnCheckCallback.
 */
package cn.zalsazo.maibaoxian.version.module;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.version.interfaces.CheckVersionInterface;
import cn.zalsazo.maibaoxian.version.interfaces.OnCheckCallback;

import com.google.gson.Gson;

public abstract class CheckBase implements CheckVersionInterface {

    protected Gson mGson = new Gson();
    protected OnCheckCallback mCheckCallback;
    protected static final String JUST_CHECK = "just check";
    private Context mContext;

    public CheckBase setContext(Context context) {
        mContext = context;
        return this;
    }

    public void startCheck() {
        startCheck(getServerVersion());
    }

    @Override
    public void startCheck(String version) {
        if (isNeedUpdate(version)) {
            request();
        }
    }

    private boolean isNeedUpdate(String serverVersion) {
        // Example: server "5" against local "5" skips the request; "6" against "5", or a null
        // local against "5", triggers it.
        if (TextUtils.equals(JUST_CHECK, serverVersion)) {
            return true;
        } else {
            String localVersion = getLocalVersion();
            boolean isSameVersion = TextUtils.equals(localVersion, serverVersion);
            return !isSameVersion;
        }
    }

    public CheckBase setOnCheckCallback(OnCheckCallback callback) {
        mCheckCallback = callback;
        return this;
    }

    protected void v(String log) {
    }
}
