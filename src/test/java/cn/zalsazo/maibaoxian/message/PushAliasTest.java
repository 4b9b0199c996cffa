package cn.zalsazo.maibaoxian.message;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push alias on first start, login and logout. */
public class PushAliasTest extends AppTest {

    private static String pushAlias() {
        return app().getSharedPreferences("push_service", 0).getString("alias", null);
    }

    @Test
    public void aliasFollowsTheUser() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        LoginActivity login = (LoginActivity) launch();
        assertTrue(PushManager.getManager().getCurrentAlias().startsWith("04_"));

        MainActivity main = login(login, "13922220013");
        idle();
        String alias = "03_" + CacheUtils.getString("current_uid");
        assertEquals(alias, CacheUtils.getString("current_alias"));
        assertEquals(alias, pushAlias());

        main.findViewById(R.id.main_bottom_my_rb).performClick();
        idle();
        main.findViewById(R.id.ll_user_info).performClick();
        Activity info = next(main);
        idle();
        info.findViewById(R.id.tv_exit).performClick();
        MessageTest.confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertFalse(BrokerApplication.IS_LOGIN);
        assertEquals("04_a1b2c3d4", CacheUtils.getString("current_alias"));
        assertEquals("04_a1b2c3d4", pushAlias());
    }
}
