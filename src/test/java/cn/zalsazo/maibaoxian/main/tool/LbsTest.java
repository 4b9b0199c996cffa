package cn.zalsazo.maibaoxian.main.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.review.ReviewTest;
import cn.zalsazo.maibaoxian.web.WebTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby branches of a policy's insurer, a call to one, the route to it and a third-party map. */
@Config(shadows = WebTest.Geocoder.class)
public class LbsTest extends AppTest {

    private static LBSActivity lbs(String company) {
        LBSActivity a = Robolectric.buildActivity(LBSActivity.class, new Intent().putExtra("company", company)).setup().get();
        waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return a;
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(text(list.getAdapter().getView(i, null, list))).append("\n");
        }
        return b.toString();
    }

    @Test
    public void branchesNearThePolicysInsurerCallAndRoute() throws Exception {
        WebTest.locate(31.2240, 121.4700, "上海市", "上海市黄浦区人民大道200号");
        MainActivity main = ReviewTest.loginNew();
        main.findViewById(R.id.main_bottom_consumer_rb).performClick();
        waitFor(() -> main.findViewById(R.id.consumer_list) != null
                && ((ListView) main.findViewById(R.id.consumer_list)).getAdapter().getCount() > 1);
        ListView customers = (ListView) main.findViewById(R.id.consumer_list);
        customers.getAdapter().getView(1, null, customers).findViewById(R.id.detail_layout).performClick(); // the sample customer
        Activity detail = next(main);
        waitFor(() -> ((ListView) detail.findViewById(R.id.policy_list)).getAdapter().getCount() > 0);
        ListView policies = (ListView) detail.findViewById(R.id.policy_list);
        policies.performItemClick(policies.getAdapter().getView(0, null, policies), 0, 0);
        Activity policy = next(detail);
        policy.findViewById(R.id.policy_lbs).performClick();
        LBSActivity lbs = next(policy);
        waitFor(() -> lbs.findViewById(R.id.lbs_list).getVisibility() == View.VISIBLE);
        ListView list = (ListView) lbs.findViewById(R.id.lbs_list);
        // 平安保险 in 上海 within 20 km, nearest first, distances from the device's fix.
        assertEquals("平安保险|2.0千米|上海市浦东新区陆家嘴环路1333号|电话|到这里去|\n平安保险|3.0千米|上海市徐汇区肇嘉浜路789号|电话|到这里去|\n", rows(list));

        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.lbs_phone_layout).performClick();
        Intent dial = shadowOf(lbs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:95511", dial.getAction() + " " + dial.getData());

        first.findViewById(R.id.lbs_go_there_layout).performClick();
        WebRoutePlanActivity route = next(lbs);
        WebView page = (WebView) route.findViewById(R.id.routeplan_webview);
        Object bridge = shadowOf(page).getJavascriptInterface("bxdd_android");
        java.lang.reflect.Method ask = bridge.getClass().getMethod("mapQuerySearchInfo", String.class);
        ask.setAccessible(true);
        ask.invoke(bridge, "{\"callback\":\"show\"}");
        idle();
        org.json.JSONObject info = new org.json.JSONObject(WebTest.arg(shadowOf(page).getLastLoadedUrl(), "show"));
        assertEquals("平安保险 121.5065 31.2397 上海市黄浦区人民大道200号 0", info.getString("end_name") + " " + info.getDouble("end_x")
                + " " + info.getDouble("end_y") + " " + info.getString("city") + " " + info.getInt("type"));
        route.findViewById(R.id.walk).performClick();
        assertEquals(2, new org.json.JSONObject(WebTest.arg(shadowOf(page).getLastLoadedUrl(), "onSearchInfoChange")).getInt("type"));

        route.findViewById(R.id.routeplan_third_party).performClick();
        assertEquals("当前未安装第三方地图", toast());
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName maps = new android.content.ComponentName("com.example.maps", "com.example.maps.Map");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, geo);
        route.findViewById(R.id.routeplan_third_party).performClick();
        Uri map = shadowOf(route).getNextStartedActivity().getData();
        assertTrue(map.toString(), map.toString().startsWith("geo:31.23") && map.toString().endsWith("?q=平安保险"));
    }

    @Test
    public void noCityNoBranchOrNoNetworkShowTheirViews() throws Exception {
        WebTest.locate(39.9100, 116.3600, null, null);
        LBSActivity a = lbs("平安保险");
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_view).getVisibility());

        WebTest.locate(39.9100, 116.3600, "北京市", "北京市西城区金融大街1号");
        a = lbs("太平洋保险");
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        a = lbs("中国人寿");
        assertEquals("中国人寿|", text(((ListView) a.findViewById(R.id.lbs_list)).getAdapter().getView(0, null, null)).substring(0, 5));

        shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = lbs("中国人寿");
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_view).getVisibility());
    }
}
