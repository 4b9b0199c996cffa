package cn.zalsazo.maibaoxian.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bxdd.broker.EncryptionHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.CustomerPolicyEvent;
import cn.zalsazo.maibaoxian.main.review.ReviewTest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page and its bridge; the page's script is played by calling the bridge as window.bxdd_android. */
@Config(shadows = WebTest.Geocoder.class)
public class WebTest extends AppTest {

    /** The device's geocoder: answers with the address a run sets (none by default). */
    @Implements(android.location.Geocoder.class)
    public static class Geocoder {
        public static List<Address> answer;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }
    }

    /** Puts the device at a point in a city (the platform's last known fix and its geocoder answer). */
    public static void locate(double lat, double lng, String city, String address) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        if (address != null) {
            a.setAddressLine(0, address);
        }
        Geocoder.answer = city == null ? null : Collections.singletonList(a);
    }


    /** Customers tab -> the customer -> 保单检视: the customer's review page (userPview) in a WebActivity. */
    static WebActivity openPage(MainActivity main) {
        main.findViewById(R.id.main_bottom_consumer_rb).performClick();
        waitFor(() -> main.findViewById(R.id.consumer_list) != null
                && ((ListView) main.findViewById(R.id.consumer_list)).getAdapter().getCount() > 1);
        ListView list = (ListView) main.findViewById(R.id.consumer_list);
        list.getAdapter().getView(1, null, list).findViewById(R.id.detail_layout).performClick(); // a new agent's sample customer
        Activity detail = next(main);
        idle();
        detail.findViewById(R.id.customer_review).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        WebActivity web = next(detail);
        idle();
        return web;
    }

    static Page page(Activity web) {
        return new Page((WebView) web.findViewById(R.id.activity_web_wv));
    }

    /** The page's view of the WebView: the bridge object it calls and what the bridge loads back. */
    static class Page {
        final WebView view;
        final BrokerJsInterface js;

        Page(WebView view) {
            this.view = view;
            this.js = (BrokerJsInterface) shadowOf(view).getJavascriptInterface("bxdd_android");
        }

        String loaded() {
            idle();
            return shadowOf(view).getLastLoadedUrl();
        }
    }

    /** The text a javascript:callback('...') URL hands the page (the quoted string, unescaped). */
    public static String arg(String js, String callback) {
        String prefix = "javascript:" + callback + "('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("')"));
        StringBuilder b = new StringBuilder();
        String s = js.substring(prefix.length(), js.length() - 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(c == '\\' ? s.charAt(++i) : c);
        }
        return b.toString();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.header_title_tv)).getText().toString();
    }

    private static WebActivity web(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent.setClass(app(), WebActivity.class)).setup().get();
    }

    // ---- jobs ----

    @Test
    public void webPageShowsTitleAndPageAndGoesBack() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        assertEquals("保单检视", title(web));
        String url = page(web).loaded();
        assertTrue(url, url.startsWith("http://broker.insure-app.example/page/userPview?CUid="));
        assertTrue(shadowOf(page(web).view).getWebViewClient() instanceof BrokerWebviewClient);
        assertTrue(page(web).view.getSettings().getUserAgentString().endsWith(" MaiBaoXian/1.0.0"));
        web.findViewById(R.id.header_back_ib).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageOpensClosesAndTitlesPages() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        Page p = page(web);
        p.js.setTitle("我的页面");
        p.js.setNavigationBarRightButtons("[{\"title\":\"保存\",\"callback\":\"onSave\"}]");
        idle();
        assertEquals("我的页面", title(web));
        LinearLayout right = (LinearLayout) web.findViewById(R.id.header_right_layout);
        assertEquals("保存", ((TextView) right.getChildAt(0)).getText().toString());
        right.getChildAt(0).performClick();
        assertEquals("javascript:onSave()", p.loaded());

        p.js.getDetail("{\"title\":\"详情\",\"url\":\"https://pages.example/a\",\"hideNavigationBar\":false}");
        idle();
        WebActivity detail = next(web);
        assertEquals("详情", title(detail));
        assertEquals("https://pages.example/a", page(detail).loaded());
        p.js.openHTMLPage("{\"title\":\"说明\",\"html\":\"<p>说明文字</p>\"}");
        idle();
        WebActivity html = next(web);
        assertEquals("说明", title(html));
        assertEquals("<p>说明文字</p>", shadowOf(page(html).view).getLastLoadDataWithBaseURL().data);
        page(html).js.closePages("1");
        idle();
        assertTrue(html.isFinishing());
        assertFalse(detail.isFinishing());
        page(detail).js.closePage();
        idle();
        assertTrue(detail.isFinishing());

        p.js.openAppPageWithPageNo("1");
        idle();
        assertEquals("cn.zalsazo.maibaoxian.message.MessageActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageFeedbackLoadingToastDialogAndDate() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        Page p = page(web);
        p.js.showAnimation("{\"content\":\"正在提交\"}");
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        p.js.hideAnimation();
        idle();
        assertFalse(loading.isShowing());

        p.js.showMessage("{\"content\":\"已保存\"}");
        idle();
        assertEquals("已保存", toast());

        p.js.showDialog("{\"title\":\"提示\",\"content\":\"确定提交吗？\",\"okTitle\":\"提交\",\"okCallback\":\"onOk\",\"cancelTitle\":\"算了\",\"cancelCallback\":\"onNo\"}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示|确定提交吗？|", text(dialog.findViewById(R.id.broker_dialog_title_tv)) + text(dialog.findViewById(R.id.broker_dialog_msg_tv)));
        dialog.findViewById(R.id.broker_dialog_ok_tv).performClick();
        assertEquals("javascript:onOk()", p.loaded());
        p.js.showDialog("{\"title\":\"提示\",\"content\":\"删除吗？\",\"okTitle\":\"删除\",\"okCallback\":\"onOk\",\"cancelTitle\":\"算了\",\"cancelCallback\":\"onNo\"}");
        idle();
        assertEquals("删除吗？|", text(dialog.findViewById(R.id.broker_dialog_msg_tv)));
        dialog.findViewById(R.id.broker_dialog_cancel_tv).performClick();
        assertEquals("javascript:onNo()", p.loaded());

        p.js.showDatePicker("{\"startDate\":\"20200101\",\"endDate\":\"20301231\",\"defaultDate\":\"20250615\",\"callback\":\"onDate\"}");
        idle();
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.address_window_compelete_tv).performClick();
        assertEquals("javascript:onDate('{\"selected\":\"20250615\",\"status\":1}')", p.loaded());
        p.js.showDatePicker("{\"startDate\":\"20200101\",\"endDate\":\"20301231\",\"defaultDate\":\"20250615\",\"callback\":\"onDate\"}");
        idle();
        picker.getContentView().findViewById(R.id.address_window_close_tv).performClick();
        assertEquals("javascript:onDate('{\"status\":0}')", p.loaded());
    }

    @Test
    public void userDeviceAndLocationInfo() throws Exception {
        locate(31.2240, 121.4700, "上海市", "上海市黄浦区人民大道200号");
        MainActivity main = ReviewTest.loginNew();
        WebActivity web = openPage(main);
        Page p = page(web);
        p.js.getLoginUserInfo("onUser");
        JSONObject user = new JSONObject(arg(p.loaded(), "onUser"));
        assertEquals(CacheUtils.getString("current_uid"), user.getString("uid"));
        assertTrue(user.getString("phone").startsWith("1571"));
        JSONObject info = new JSONObject(EncryptionHelper.decodeString(user.getString("info")));
        assertEquals(CacheUtils.getString("current_skey"), info.getString("skey"));

        p.js.getDeviceId("{\"callback\":\"onDevice\"}");
        assertTrue(p.loaded().startsWith("javascript:onDevice('{\"ID\":"));

        p.js.getLocationAuthorizationStatus("{\"callback\":\"onAuth\"}");
        assertEquals("javascript:onAuth('{\"status\":\"1\"}')", p.loaded());
        p.js.getLocationInfo("{\"callback\":\"onLocation\"}");
        JSONObject where = new JSONObject(arg(p.loaded(), "onLocation"));
        assertEquals("上海市", where.getString("city"));
        assertEquals(31.228, Double.parseDouble(where.getString("latitude")), 0.01); // the fix in BD-09
    }

    @Test
    public void pageRequestsGoThroughTheApp() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        Page p = page(web);
        p.js.sendRequest("{\"url\":\"http://routes.example/Act/BMap/index.html\",\"method\":\"get\",\"header\":\"{\\\"X-Page\\\":\\\"1\\\"}\","
                + "\"body\":\"\",\"callback\":\"onReply\"}");
        waitFor(() -> shadowOf(p.view).getLastLoadedUrl().startsWith("javascript:onReply"));
        JSONObject reply = new JSONObject(arg(p.loaded(), "onReply"));
        assertEquals(200, reply.getInt("code"));
        String body = new String(java.util.Base64.getDecoder().decode(reply.getString("body")), "UTF-8");
        assertTrue(body, body.contains("路线规划") && body.contains("mapQuerySearchInfo"));

        p.js.sendRequest("{\"url\":\"http://broker.insure-app.example/no/such/call\",\"method\":\"POST\",\"header\":\"\",\"body\":\"{}\",\"callback\":\"onReply\"}");
        waitFor(() -> "javascript:onReply('{\"code\":-1}')".equals(shadowOf(p.view).getLastLoadedUrl()));
    }

    @Test
    public void eventsReachThePagesThatRegistered() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        Page p = page(web);
        p.js.getDetail("{\"title\":\"详情\",\"url\":\"http://pages.example/b\",\"hideNavigationBar\":true}");
        idle();
        WebActivity other = next(web);
        Page q = page(other);
        p.js.registerEventCallback("{\"event\":\"saved\",\"callback\":\"onSaved\"}");
        idle();
        q.js.triggerEvent("{\"event\":\"saved\",\"param\":\"{'id':1}\"}");
        assertEquals("javascript:onSaved('{\\'id\\':1}')", p.loaded());
        p.js.unregisterEventCallback("{\"event\":\"saved\"}");
        idle();
        q.js.triggerEvent("{\"event\":\"saved\",\"param\":\"\"}");
        assertEquals("javascript:onSaved('{\\'id\\':1}')", p.loaded());
        assertEquals("http://pages.example/b", q.loaded());
        // unregistering an event the page never registered keeps the ones it did
        p.js.registerEventCallback("{\"event\":\"saved\",\"callback\":\"onSaved\"}");
        p.js.unregisterEventCallback("{\"event\":\"closed\"}");
        idle();
        q.js.triggerEvent("{\"event\":\"saved\",\"param\":\"{'id':2}\"}");
        assertEquals("javascript:onSaved('{\\'id\\':2}')", p.loaded());
    }

    private static CustomerPolicyEvent policyEvent;

    @Subscribe
    public void on(CustomerPolicyEvent e) {
        policyEvent = e;
    }

    @Test
    public void policyAndRenewalChangesReachTheApp() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        String aid = CacheUtils.getString("current_aid");
        String cuid = android.net.Uri.parse(page(web).loaded()).getQueryParameter("CUid");
        // The customer screen cached the customer's policies; the page tells of a change to one of them.
        String cached = LruCacheHelper.getInstance().get("customer_policy" + aid + cuid);
        String pid = new JSONObject(cached).getJSONObject("insuranceBean").getJSONArray("info").getJSONObject(0).getString("id");
        EventBus.getDefault().register(this);
        try {
            page(web).js.notifyPolicyChanged("{\"cuid\":\"" + cuid + "\",\"pid\":\"" + pid + "\"}");
            waitFor(() -> policyEvent != null);
            assertEquals(cuid + "/" + pid, policyEvent.getCuid() + "/" + policyEvent.getPid());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        page(web).js.notifyRenewChanged("{\"cuid\":\"" + cuid + "\"}");
        waitFor(() -> !LruCacheHelper.getInstance().get("customer_renews" + aid + cuid).isEmpty());
    }

    @Test
    public void versionCheckAppsAndShare() throws Exception {
        WebActivity web = openPage(ReviewTest.loginNew());
        Page p = page(web);
        p.js.checkAvailable("{\"platform\":\"all\",\"callback\":\"onApp\"}");
        assertEquals("javascript:onApp(1)", p.loaded());
        p.js.checkAvailable("{\"platform\":\"wechat\",\"callback\":\"onApp\"}");
        assertEquals("javascript:onApp(0)", p.loaded());
        shadowOf(app().getPackageManager()).installPackage(pkg("com.tencent.mm"));
        p.js.checkAvailable("{\"platform\":\"wechatTimeline\",\"callback\":\"onApp\"}");
        assertEquals("javascript:onApp(1)", p.loaded());
        p.js.checkAvailable("{\"platform\":\"fax\",\"callback\":\"onApp\"}");
        assertEquals("javascript:onApp(0)", p.loaded());
        p.js.share("{\"title\":\"t\"}");
        assertEquals("javascript:onApp(0)", p.loaded());
        CacheUtils.putString("current_mobile", "");
        p.js.checkVersion();
        waitFor(() -> CacheUtils.getString("current_mobile").startsWith("1571"));
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    // ---- rules ----

    @Test
    public void urlsKeepTheirSchemeAndLayoutsFollowTheExtras() {
        assertEquals("http://pages.example/x", page(web(new Intent().putExtra("url", "pages.example/x"))).loaded());
        assertEquals("https://pages.example/x", page(web(new Intent().putExtra("url", "https://pages.example/x"))).loaded());
        assertEquals("file:///android_asset/protocol.html", page(web(new Intent().putExtra("url", "file:///android_asset/protocol.html"))).loaded());
        WebActivity bare = web(new Intent().putExtra("url", "pages.example/y").putExtra("hideBackView", false));
        assertNull(bare.findViewById(R.id.header_title_tv));
        assertEquals(View.VISIBLE, bare.findViewById(R.id.activity_web_back_iv).getVisibility());
        bare.findViewById(R.id.activity_web_back_iv).performClick();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void bridgeAnswersWithoutLoginOrLocationAndIgnoresBadInput() {
        locate(0, 0, null, null);
        WebActivity web = web(new Intent().putExtra("url", "pages.example/z").putExtra("hideActionBar", false));
        Page p = page(web);
        p.js.getLoginUserInfo("onUser");
        assertEquals("javascript:onUser('')", p.loaded());
        p.js.getLocationAuthorizationStatus("{\"callback\":\"onAuth\"}");
        assertEquals("javascript:onAuth('{\"status\":\"0\"}')", p.loaded());
        p.js.getLocationInfo("{\"callback\":\"onLocation\"}");
        assertEquals("javascript:onLocation('{\"city\":\"\",\"latitude\":null,\"status\":0,\"longitude\":null}')", p.loaded());
        p.js.closePages("0");
        p.js.closePages("999");
        p.js.showDialog("{\"title\":\"缺少按钮\"}");
        p.js.showMessage("not json");
        idle();
        assertFalse(web.isFinishing());
        Dialog d = ShadowDialog.getLatestDialog(); // the page's loading dialog, no BrokerDialog
        assertNull(d.findViewById(R.id.broker_dialog_title_tv));
    }
}
