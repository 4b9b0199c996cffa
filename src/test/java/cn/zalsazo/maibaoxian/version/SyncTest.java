package cn.zalsazo.maibaoxian.version;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.behavior.BehaviorInfo;
import cn.zalsazo.maibaoxian.behavior.StatisticsHelper;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.version.module.CheckHijackInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Post-login sync. */
public class SyncTest extends AppTest {

    private static boolean has(String key, boolean currentUser) {
        return !LruCacheHelper.getInstance().get(key, currentUser).isEmpty();
    }

    @Test
    public void loginSyncsBundlesMessagesModulesAndStatistics() throws Exception {
        Field sync = CheckVersion.class.getDeclaredField("mInstance"); // the bundle check runs once per process
        sync.setAccessible(true);
        sync.set(null, null);
        Field hijack = CheckHijackInfo.class.getDeclaredField("lastGetInfoTime"); // and the config at most every 2 h
        hijack.setAccessible(true);
        hijack.set(null, 0L);
        LoginActivity login = (LoginActivity) launch();
        // the stored bundle is older than the server's
        File companies = new File(FileUtils.getFileName("data/companies/companies.json"));
        assertTrue(companies.delete());
        CacheUtils.putString("companies", "0");

        MainActivity main = login(login, "13800000000"); // the seed agent with plan books
        waitFor(() -> companies.isFile() && CacheUtils.getString("companies").equals("1")
                && has("message" + PushManager.getManager().getCurrentAlias(), true)
                && !CacheUtils.getString("hijack_info").isEmpty()
                && has("economyCompanyList", false) && !CacheUtils.getString("economyCompanyList").equals("0")
                && has("promotion", true) && !CacheUtils.getPeronalStr("promotion").equals("0")
                && has("allProductList", false) && has("productCompanyList", false)
                && has("hot_search_product_id", true)
                && has("todo", true) && has("planbook", true));
        assertEquals("standin-ok", CheckHijackInfo.getHijackMap().get("checkValue"));

        // clicks and use time go up at the next start
        main.findViewById(R.id.main_bottom_my_rb).performClick();
        long now = System.currentTimeMillis();
        BehaviorInfo.recordUseTime(now - 60000, now); // what leaving the app records
        File clicks = new File(FileUtils.getFileName(FileUtils.STATISTICS, "user_click"));
        assertTrue(clicks.isFile());
        StatisticsHelper.getInstance().start(app());
        waitFor(() -> !CacheUtils.getString("lastUploadTime").isEmpty());
        assertFalse(clicks.exists());
    }
}
