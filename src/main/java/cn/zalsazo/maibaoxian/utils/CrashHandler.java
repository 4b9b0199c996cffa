package cn.zalsazo.maibaoxian.utils;

import android.content.Context;
import android.os.Build;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.http.BrokerFileUploadRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to a log file (BrokerFileUploadRequest.LOG_DIR) and then lets
 * the system handler end the process as before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler mInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            writer.append("version: ").append(BrokerApplication.VERSION_INFO)
                    .append("\nmodel: ").append(Build.MODEL)
                    .append("\nsdk: ").append(String.valueOf(Build.VERSION.SDK_INT))
                    .append("\nthread: ").append(thread.getName()).append('\n');
            ex.printStackTrace(new PrintWriter(writer));
            long time = System.currentTimeMillis();
            FileUtils.getInstance().saveText2Sdcard(writer.toString(),
                    FileUtils.getFileName(BrokerFileUploadRequest.LOG_DIR, "crash_" + time + ".log"));
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
