package cn.zalsazo.maibaoxian.startup;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.message.PushManager;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start and splash. */
public class LaunchTest extends AppTest {

    @Test
    public void startCopiesBundledDataAndRegistersTheDeviceAlias() {
        launch();
        assertTrue(BrokerApplication.ROOT_PATH.endsWith("/") && BrokerApplication.SDCARD_PATH.endsWith("/"));
        assertTrue(new File(FileUtils.getFileName("data/companies/companies.json")).isFile());
        assertEquals("1", CacheUtils.getString("companies"));
        assertTrue(PushManager.getManager().getCurrentAlias().startsWith("04_"));
        assertTrue(BrokerApplication.getApplication().windowWidth > 0);
    }

    @Test
    public void upgradeWipesTheCacheButKeepsTheUser() {
        CacheUtils.putString("current_version", "0.9");
        CacheUtils.putString("current_uid", "10002");
        CacheUtils.putString("hijack_info", "old");
        assertTrue(launch() instanceof MainActivity);
        assertEquals("", CacheUtils.getString("hijack_info"));
        assertEquals("10002", CacheUtils.getString("current_uid"));
        assertEquals(BrokerApplication.VERSION_INFO, CacheUtils.getString("current_version"));
    }

    @Test
    public void backOnTheSplashOpensNoScreenLater() {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
