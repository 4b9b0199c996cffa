package cn.zalsazo.maibaoxian.utils;

import android.content.Intent;

import org.junit.Test;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.maibaoxian.message.MessageActivity;
import cn.zalsazo.maibaoxian.message.MessageTest;
import cn.zalsazo.maibaoxian.web.WebActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page routing by op (assets/brokerpage.json), from messages that carry an op. */
public class PageRouteTest extends AppTest {

    private static Intent tap(MessageActivity a, String title) {
        MessageTest.row(a, title).findViewById(R.id.message_item_layout).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void opOpensANativePageOrASignedWebPage() {
        MainActivity main = login((LoginActivity) launch(), "13922220014");
        idle();
        String uid = CacheUtils.getString("current_uid");
        StandInServer.sendMessage(uid, "意见反馈", "说说您的意见", "16");
        StandInServer.sendMessage(uid, "计划书上线", "去做计划书", "31");
        StandInServer.sendMessage(uid, "数据协议", "协议更新", "30");
        MessageTest.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, null);
        waitFor(() -> MessageTest.cachedMessages() == 3);
        MessageActivity a = MessageTest.openMessageCentre(main);

        assertEquals("cn.zalsazo.maibaoxian.main.mine.FeedBackActivity", tap(a, "意见反馈").getComponent().getClassName());

        Intent sso = tap(a, "计划书上线");
        assertEquals(WebActivity.class.getName(), sso.getComponent().getClassName());
        assertEquals("计划书", sso.getStringExtra("title"));
        assertTrue(sso.getStringExtra("url").contains("page/sso?back=http"));

        Intent asset = tap(a, "数据协议");
        assertEquals("file:///android_asset/protocol.html", asset.getStringExtra("url"));
        assertEquals("用户数据协议", asset.getStringExtra("title"));
        assertEquals("protocol", asset.getStringExtra("flag_page"));

        BrokerApplication.IS_LOGIN = false; // a page that needs login opens the login screen instead
        assertEquals(LoginActivity.class.getName(), tap(a, "意见反馈").getComponent().getClassName());
    }
}
