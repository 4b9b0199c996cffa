package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the push service SDK entry point (cn.jpush.android.api.JPushInterface), written
 * from its callers (BrokerApplication, PushManager, MessageReceiver).
 * There is no push server here: a notification reaches the app as a broadcast to its receiver
 * with one of the ACTION_* actions and the EXTRA_* extras below, which a run or a test sends.
 * setAlias keeps the alias on the device and answers through the callback on the main thread.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Result codes given to TagAliasCallback. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_NOT_INITIALIZED = 1;
    private static final int RESULT_NO_ALIAS = 2;

    private static final String PREFS = "push_service";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (sContext == null) {
            code = RESULT_NOT_INITIALIZED;
        } else if (alias == null) {
            code = RESULT_NO_ALIAS;
        } else {
            sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
            code = RESULT_OK;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, null);
                }
            });
        }
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
