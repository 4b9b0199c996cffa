package cn.zalsazo.maibaoxian.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.MessageBean;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.web.WebActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message centre, message search and push. */
public class MessageTest extends AppTest {

    /** A push as the push service delivers it: a broadcast to MessageReceiver from inside the app. */
    public static void push(String action, String alert, String extras) {
        Intent intent = new Intent(action);
        intent.addCategory(app().getPackageName());
        intent.setPackage(app().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app().sendBroadcast(intent);
        idle();
    }

    public static int cachedMessages() {
        MessageBean bean = new com.google.gson.Gson().fromJson(
                LruCacheHelper.getInstance().get("message" + PushManager.getManager().getCurrentAlias()), MessageBean.class);
        return bean == null ? 0 : bean.data.size();
    }

    /** Logs in a new agent, gives it messages on the server and syncs them with a push; returns the main screen. */
    static MainActivity agentWithMessages(String phone, String... titles) {
        MainActivity main = login((LoginActivity) launch(), phone);
        idle();
        for (String title : titles) {
            StandInServer.sendMessage(CacheUtils.getString("current_uid"), title, title + "的内容", "0");
        }
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, null);
        waitFor(() -> cachedMessages() == titles.length);
        return main;
    }

    public static MessageActivity openMessageCentre(MainActivity main) {
        click(main, R.id.header_right_iv);
        MessageActivity messages = next(main);
        idle();
        return messages;
    }

    public static View row(MessageActivity a, String title) {
        ListView list = (ListView) a.findViewById(R.id.message_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = (TextView) row.findViewById(R.id.message_item_title_tv);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
    }

    @Test
    public void messageCentreOpensMarksReadAndDeletes() {
        MessageActivity a = openMessageCentre(agentWithMessages("13922220010", "保单到期", "生日提醒", "活动通知", "系统消息"));
        assertEquals("消息中心", ((TextView) a.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals(4, ((ListView) a.findViewById(R.id.message_lv)).getAdapter().getCount());

        View row = row(a, "保单到期");
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_message_unread).getVisibility());
        row.findViewById(R.id.message_item_layout).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("消息详情", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").contains("page/msg?"));
        waitFor(() -> row(a, "保单到期").findViewById(R.id.img_message_unread).getVisibility() != View.VISIBLE);

        // swipe-revealed delete of one row
        row(a, "生日提醒").findViewById(R.id.message_item_delete_tv).performClick();
        confirm();
        waitFor(() -> row(a, "生日提醒") == null && cachedMessages() == 3);

        // edit, select all, delete
        click(a, R.id.header_right_text);
        assertEquals("取消", ((TextView) a.findViewById(R.id.header_right_text)).getText().toString());
        click(a, R.id.message_select_all_cb);
        click(a, R.id.message_delete_iv);
        confirm();
        waitFor(() -> cachedMessages() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.message_empty_view).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.header_right_text).getVisibility());

        // the server keeps the marks: a new sync brings nothing back
        CacheUtils.putPersonalStr("message" + PushManager.getManager().getCurrentAlias(), "0");
        LruCacheHelper.getInstance().save("message" + PushManager.getManager().getCurrentAlias(), "");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, null);
        idle();
        assertEquals(0, cachedMessages());
    }

    @Test
    public void searchFindsByTitleAndKeepsHistory() {
        MessageActivity a = openMessageCentre(agentWithMessages("13922220011", "续保提醒", "生日提醒", "活动通知"));
        click(a, R.id.layout_search);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View v = popup.getContentView();
        TextView input = (TextView) v.findViewById(R.id.et_content);
        ListView results = (ListView) v.findViewById(R.id.search_list);

        input.setText("没有");
        assertEquals(View.VISIBLE, v.findViewById(R.id.empty_view).getVisibility());
        assertEquals("未搜索到您要找的消息", ((TextView) v.findViewById(R.id.search_none_tv)).getText().toString());

        input.setText("提醒");
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());

        click(a, R.id.layout_search);
        input.setText("");
        ListView history = (ListView) v.findViewById(R.id.list_history);
        assertEquals(1, history.getAdapter().getCount());
        MessageBean.Message first = (MessageBean.Message) history.getAdapter().getItem(0);
        assertTrue(first.title.endsWith("提醒"));
        waitFor(() -> cachedRead(first.title));
        assertFalse(row(a, first.title).findViewById(R.id.img_message_unread).isShown());
    }

    private static boolean cachedRead(String title) {
        MessageBean bean = new com.google.gson.Gson().fromJson(
                LruCacheHelper.getInstance().get("message" + PushManager.getManager().getCurrentAlias()), MessageBean.class);
        for (MessageBean.Message m : bean.data) {
            if (m.title.equals(title)) {
                return m.isRead();
            }
        }
        return false;
    }

    @Test
    public void pushShowsANoticeAndOpensItsTarget() {
        MainActivity main = agentWithMessages("13922220012");
        StandInServer.sendMessage(CacheUtils.getString("current_uid"), "新的保单", "客户张三的保单已生效", "0");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "客户张三的保单已生效", "{\"op\":0,\"pageid\":0}");
        waitFor(() -> cachedMessages() == 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("消息通知", ((TextView) notice.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("客户张三的保单已生效", ((TextView) notice.findViewById(R.id.alert_content)).getText().toString());
        assertEquals("去看看", ((TextView) notice.findViewById(R.id.tv_ok)).getText().toString());
        confirm();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // opened from the notification bar: op 100 is a server page, 1..99 a page of the app;
        // the page's address is asked over https (the stand-in logs each call with its scheme)
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream calls = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(calls, true));
        try {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"op\":100,\"pageid\":1}");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        } finally {
            System.setOut(out);
        }
        assertTrue(calls.toString(), calls.toString().contains("https://fw.broker-app.example/ToUrl/getToUrl"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("page/topage?pageid=1"));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"op\":100,\"pageid\":99}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> "错误码：50002".equals(toast()));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"op\":16,\"pageid\":0}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idle();
        assertEquals("cn.zalsazo.maibaoxian.main.mine.FeedBackActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
