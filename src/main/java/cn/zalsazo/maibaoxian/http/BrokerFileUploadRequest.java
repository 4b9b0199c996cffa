package cn.zalsazo.maibaoxian.http;

import java.io.File;

import cn.zalsazo.maibaoxian.utils.FileUtils;

/**
 * Log files waiting for upload (HttpConfig.UPLOAD_LOG_FILE_KEY) are kept in LOG_DIR under
 * ROOT_PATH; CrashHandler writes there.
 */
public class BrokerFileUploadRequest {
    public static final String LOG_DIR = "log";

    /** Makes the log folder ready (called once from BrokerApplication.onCreate). */
    public static void init() {
        new File(FileUtils.getFileName(LOG_DIR)).mkdirs();
    }
}
