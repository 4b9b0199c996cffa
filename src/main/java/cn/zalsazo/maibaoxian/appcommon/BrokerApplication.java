/*
 * Process-wide Android Application that keeps itself in a static field and puts the storage paths
 * and version string into public statics. It starts the map, push, cache, upload, network,
 * image-loading, statistics and crash-handling helpers, then records screen metrics. Other code
 * reads these through getApplication() and the statics, which are filled only once onCreate has
 * run. The run-in-background flag is plain state: callers write and read it, and this class never
 * changes it.
 */
package cn.zalsazo.maibaoxian.appcommon;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.maibaoxian.behavior.StatisticsHelper;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerFileUploadRequest;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.CrashHandler;
import cn.zalsazo.maibaoxian.utils.ImageLoaderHelper;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.baidu.mapapi.SDKInitializer;

import java.io.File;

public class BrokerApplication extends Application
{
    /**
     * Set in onCreate, so getApplication() returns null until the process has created the
     * Application.
     */
    private static BrokerApplication mApplication;
    public static String ROOT_PATH;
    public static String SDCARD_PATH;
    public static String VERSION_INFO = "";
    public static boolean IS_LOGIN = false;
    public static final boolean DEBUG = false;  //程序是否处于调试模式
    public int windowWidth;
    public int windowHeight;
    public float density;

    public static BrokerApplication getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mApplication = this;
        // Reset on every process start, so a login state never outlives the process.
        IS_LOGIN = false;
        // 获取版本号
        VERSION_INFO = AndroidUtils.getVersion(this);
        // getDir creates the private directory if it is missing (Android stores it with an app_
        // prefix). A trailing slash is added so callers can append file names directly.
        ROOT_PATH = getDir("maibaoxian", Context.MODE_PRIVATE).getAbsolutePath();
        if (!ROOT_PATH.endsWith("/"))
        {
            ROOT_PATH = ROOT_PATH + "/";
        }
        SDCARD_PATH = getSDPath(this);

        // 地图初始化
        SDKInitializer.initialize(getApplicationContext());

        //极光推送初始化
        JPushInterface.init(this);
        // 缓存初始化
        CacheUtils.init(this);
        // 缓存初始化
        LruCacheHelper.getInstance().init(this);
        // 文件上传初始化
        BrokerFileUploadRequest.init();
        // 网络初始化
        BrokerBaseRequest.init(this);
        // 清空Fragment
        FragmentFactory.getFactory().clear();
        // init ImageLoader
        ImageLoaderHelper.getInstance().init(this);

        //统计初始化
        StatisticsHelper.getInstance().start(this);
        // init CrashHandler
        CrashHandler.getInstance().init(this);
        //初始化推送
        PushManager.getManager().init(this);
        PushManager.getManager().registerAliasWhenFirstStart();

        // 获取屏幕宽高和密度
        getWindowInfo();
    }

    public String getSDPath(Context context) {
        File sdDir = null;
        // External storage is used only when it is mounted and AndroidUtils reports read
        // permission; otherwise the app's internal cache directory is used. Either way the
        // returned path ends with a slash.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist && AndroidUtils.hasReadPermission(context))
        {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        } else
        {
            sdDir = context.getCacheDir();
        }
        String path = sdDir.getAbsolutePath();
        if (!path.endsWith("/"))
        {
            path = path + "/";
        }
        return path;
    }

    /**
     * 获取屏幕宽窄
     */
    private void getWindowInfo() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        windowWidth = metric.widthPixels;
        windowHeight = metric.heightPixels;
        density = metric.density;
        // Falls back to 2 (the xhdpi density) when the display reports zero or less, so code that
        // scales or divides by density never sees zero.
        if (density <= 0) {
            density = 2f;
        }
    }

    /**
     * Holds no logic here; whatever tracks the app going to or from the background writes it
     * through the setter.
     */
    private boolean mRunInBackground = false;

    public void setRunInBackground(boolean status) {
        mRunInBackground = status;
    }

    public boolean getRunInBackground() {
        return mRunInBackground;
    }
}
