package cn.zalsazo.maibaoxian.behavior;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug trace: in debug builds each record is appended, with its time, to the file "trace" in the
 * log folder under ROOT_PATH.
 */
public class LogInfo {
    private static final String FILE = "log/trace";

    public static synchronized void record(String text) {
        if (!BrokerApplication.DEBUG) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String old = FileUtils.readTextFromSDcard(FILE);
        FileUtils.getInstance().saveText2Sdcard(old + time + " " + text + "\n", FILE);
    }
}
