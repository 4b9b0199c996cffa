package cn.zalsazo.maibaoxian.main.consumer.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerInsuranceBean.InsuranceInfo;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.detail.InsuranceDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.services.ConsumerTakePhotoActivity;
import cn.zalsazo.maibaoxian.main.tool.LBSActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer detail screen. Most tests log in as a new agent of their own, who starts with
 * a copy of the sample customer 示例客户 (one in-force 平安福终身寿险, 年缴 8000, 20 years).
 */
public class ConsumerDetailTest extends AppTest {

    /** Logs in with the phone and opens the detail of the customer named in the list. */
    private static ConsumerDetailActivity open(String phone, String name) {
        MainActivity main = login((LoginActivity) launch(), phone);
        idle();
        ConsumerDetailActivity d = openFromList(main, name);
        waitFor(() -> !text(d, R.id.consumer_insured_number_rb).startsWith("0"));
        return d;
    }

    private static ConsumerDetailActivity openFromList(MainActivity main, String name) {
        main.findViewById(R.id.main_bottom_consumer_rb).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.consumer_list);
        waitFor(() -> find(list, name) != null);
        tap(list, name);
        return next(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Taps the shown text: its nearest clickable parent, or its row in a list. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            ViewParent p = v.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(v);
                av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
                idle();
                return;
            }
            v = (View) p;
        }
        v.performClick();
        idle();
    }

    private static Intent started(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The page at a signed URL, fetched through the stand-in as the web view would. */
    private static String page(String url) throws Exception {
        return page(url, null);
    }

    /** The page at a signed URL after the form on it was sent with these fields (when not null). */
    private static String page(String url, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void headerCountsPolicyListAndTeamPathRefusal() {
        ConsumerDetailActivity d = open("13755500101", "示例客户");
        assertEquals("示例客户", text(d, R.id.customer_name));
        assertEquals("1\n家庭成员", text(d, R.id.consumer_insured_number_rb));
        assertEquals("8000\n年缴保费", text(d, R.id.consumer_year_payed_rb));
        assertEquals("1\n续保管理", text(d, R.id.consumer_month_payed_rb));
        assertEquals("1\n保单管理", text(d, R.id.consumer_policy_list_rb));
        View tab = d.findViewById(R.id.container_layout);
        assertNotNull(find(tab, "有效保单(1)"));
        assertNotNull(find(tab, "保单号：P2020000001"));
        // Opened for another agent's customers (team list): that agent is not below this one.
        Intent team = new Intent(d.getIntent()).putExtra("memberAid", "20001");
        Robolectric.buildActivity(ConsumerDetailActivity.class, team).setup();
        waitFor(() -> "该经纪人，不是您的下属".equals(toast()));
    }

    @Test
    public void deletesTheCustomerAndShowsTheCodeOfARefusedDelete() {
        ConsumerDetailActivity d = open("13755500102", "示例客户");
        tap(d.getWindow().getDecorView(), "删除");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "是否确认删除该客户？"));
        tap(dialog.getWindow().getDecorView(), "确定");
        waitFor(d::isFinishing);
        assertEquals("删除成功", toast());
        // The same screen again (opened before the delete): the server no longer has the customer.
        ConsumerDetailActivity stale = Robolectric.buildActivity(ConsumerDetailActivity.class, d.getIntent()).setup().get();
        idle();
        tap(stale.getWindow().getDecorView(), "删除");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> "错误码：20001".equals(toast()));
    }

    @Test
    public void dialsTheCustomerAndOpensTheReviewPage() throws Exception {
        ConsumerDetailActivity d = open("13755500103", "示例客户");
        d.findViewById(R.id.customer_phone_layout).performClick();
        Intent dial = started(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600000000", dial.getData().toString());
        tap(d.getWindow().getDecorView(), "保单检视");
        Intent web = started(d);
        assertEquals("保单检视", web.getStringExtra("title"));
        String html = page(web.getStringExtra("url"));
        assertTrue(html.contains("客户：示例客户") && html.contains("平安福终身寿险"));
    }

    @Test
    public void yearlyPremiumTabAndOneInsuredsPremiumDetail() {
        ConsumerDetailActivity d = open("13755500104", "示例客户");
        d.findViewById(R.id.consumer_year_payed_rb).performClick();
        idle();
        View tab = d.findViewById(R.id.container_layout);
        assertNotNull(find(tab, "8000.00元"));
        assertNotNull(find(tab, "1张保单"));
        tap(tab, "示例客户");
        Activity detail = next(d);
        idle();
        assertNotNull(find(detail.getWindow().getDecorView(), "示例客户保费详情"));
        assertEquals("总计：8000.00元", text(detail, R.id.tv_total_payment));
        assertNotNull(find(detail.getWindow().getDecorView(), "平安福终身寿险"));
    }

    @Test
    public void familyMembersTabOpensAMembersReview() throws Exception {
        ConsumerDetailActivity d = open("13755500105", "示例客户");
        d.findViewById(R.id.consumer_insured_number_rb).performClick();
        idle();
        View tab = d.findViewById(R.id.container_layout);
        assertNotNull(find(tab, "保单：1张"));
        tap(tab, "示例客户");
        Intent web = started(d);
        assertTrue(web.getStringExtra("url").contains("/page/pview?"));
        assertTrue(page(web.getStringExtra("url")).contains("被保人：示例客户"));
    }

    @Test
    public void renewalTabListsTheNextPremiumAndOpensItsPage() throws Exception {
        ConsumerDetailActivity d = open("13755500108", "示例客户");
        waitFor(() -> text(d, R.id.consumer_month_payed_rb).equals("1\n续保管理"));
        d.findViewById(R.id.consumer_month_payed_rb).performClick();
        idle();
        View tab = d.findViewById(R.id.container_layout);
        assertNotNull(find(tab, "十五天内"));
        assertNotNull(find(tab, "被保人：示例客户"));
        tap(tab, "平安福终身寿险");
        Intent web = started(d);
        assertEquals("续保管理", web.getStringExtra("title"));
        String html = page(web.getStringExtra("url"));
        assertTrue(html.contains("应缴保费：8000.0元") && !html.contains("已逾期"));
    }

    @Test
    public void policyDetailPageBridgeHotlineClaimEditAndOutlets() throws Exception {
        ConsumerDetailActivity d = open("13755500106", "示例客户");
        tap(d.findViewById(R.id.container_layout), "平安福终身寿险");
        InsuranceDetailActivity p = next(d);
        idle();
        WebView web = (WebView) p.findViewById(R.id.insurance_detail_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/data/policyDetail/page.html"));
        Object bridge = shadowOf(web).getJavascriptInterface("bxdd_android");
        Method m = bridge.getClass().getMethod("getPolicyData", String.class);
        m.setAccessible(true);
        m.invoke(bridge, "{\"callback\":\"onPolicy\"}");
        idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onPolicy('{\"data\":{"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"BXGSid\":\"P2020000001\""));

        p.findViewById(R.id.policy_report).performClick();
        assertEquals("tel:95511", started(p).getData().toString());
        p.findViewById(R.id.policy_claim).performClick();
        Intent claim = started(p);
        assertEquals("保险理赔", claim.getStringExtra("title"));
        assertTrue(page(claim.getStringExtra("url")).contains("保单号 P2020000001"));
        p.findViewById(R.id.policy_edit).performClick();
        Intent edit = started(p);
        assertEquals("编辑保单", edit.getStringExtra("title"));
        assertTrue(page(edit.getStringExtra("url")).contains("value=\"P2020000001\""));
        // Saving the form tells the app (bridge notifyPolicyChanged), which reloads that policy.
        String saved = page(edit.getStringExtra("url"), "BXGSid=P2020000009&SecurityMoney=600000&Status=4&remark=");
        String notice = saved.substring(saved.indexOf("notifyPolicyChanged('") + 21, saved.indexOf("');"));
        Method notify = bridge.getClass().getMethod("notifyPolicyChanged", String.class);
        notify.setAccessible(true);
        notify.invoke(bridge, notice);
        waitFor(() -> find(d.findViewById(R.id.container_layout), "保单号：P2020000009") != null);
        p.findViewById(R.id.policy_lbs).performClick();
        Intent lbs = started(p);
        assertEquals(LBSActivity.class.getName(), lbs.getComponent().getClassName());
        assertEquals("平安保险", lbs.getStringExtra("company"));
    }

    @Test
    public void allPoliciesTabStaysShownWhenAnEditedPolicyReloadsTheList() throws Exception {
        ConsumerDetailActivity d = open("13755500110", "示例客户");
        View tab = d.findViewById(R.id.container_layout);
        d.findViewById(R.id.all_policy_rb).performClick();
        tap(tab, "平安福终身寿险");
        InsuranceDetailActivity p = next(d);
        idle();
        p.findViewById(R.id.policy_edit).performClick();
        // Saved as lapsed (Status 5); the page tells the app, which reloads the customer's list.
        String saved = page(started(p).getStringExtra("url"), "BXGSid=P2020000001&SecurityMoney=300000&Status=5&remark=");
        Object bridge = shadowOf((WebView) p.findViewById(R.id.insurance_detail_webview)).getJavascriptInterface("bxdd_android");
        Method notify = bridge.getClass().getMethod("notifyPolicyChanged", String.class);
        notify.setAccessible(true);
        notify.invoke(bridge, saved.substring(saved.indexOf("notifyPolicyChanged('") + 21, saved.indexOf("');")));
        waitFor(() -> find(tab, "过期保单(1)") != null);
        idle();
        assertNotNull(text(tab), find(tab, "保单号：P2020000001"));
    }

    @Test
    public void policyWithPagePhotosPagesBackAndForth() {
        InsuranceInfo photographed = new Gson().fromJson("{\"id\":\"xx_1\",\"Name\":\"保单照片\",\"imagesUrl\":[\"http://broker.insure-app.example/img/a/1.png\","
                + "\"http://broker.insure-app.example/img/a/2.png\"],\"SpecilInfo\":{\"paymentInformation\":{}}}", InsuranceInfo.class);
        Intent intent = new Intent(app(), InsuranceDetailActivity.class).putExtra("insurance", photographed).putExtra("uid", "1");
        InsuranceDetailActivity p = Robolectric.buildActivity(InsuranceDetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) p.findViewById(R.id.insurance_detail_container);
        for (int page : new int[]{2, 0, 2, 0}) {   // the e-policy page's view is dropped and made again
            pager.setCurrentItem(page, false);
            idle();
        }
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void familyProtectionDetailPaymentsAndMonth() {
        ConsumerDetailActivity d = open("13755500107", "示例客户");
        tap(d.getWindow().getDecorView(), "家庭保障");
        Activity f = next(d);
        idle();
        View root = f.getWindow().getDecorView();
        assertNotNull(find(root, "示例客户家庭保障详情"));
        assertNotNull(find(root, "30万元"));
        // This month's bar: the month's payments.
        View chart = f.findViewById(R.id.detail_chart);
        float x = chart.getWidth() / 12f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        Activity month = next(f);
        idle();
        assertNotNull(find(month.getWindow().getDecorView(), (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月缴费详情"));
        tap(root, "查看缴费详情");
        Activity pay = next(f);
        idle();
        assertNotNull(find(pay.getWindow().getDecorView(), "总计：8000.00元"));
        pay.findViewById(R.id.payment_radio).performClick();
        idle();
        assertNotNull(find(pay.findViewById(R.id.payment_viewpager), "1张保单"));
    }

    @Test
    public void customerWithoutPoliciesShowsEmptyStatesAndOffersAddingOne() {
        MainActivity main = login((LoginActivity) launch(), "13755500109");
        idle();
        main.findViewById(R.id.main_bottom_consumer_rb).performClick();
        idle();
        main.getSupportFragmentManager().findFragmentById(R.id.main_container_layout).getView().findViewById(R.id.header_right_text).performClick();
        Activity add = next(main);
        type(add, R.id.consumer_name_et, "赵敏");
        type(add, R.id.consumer_phone_et, "13655500109");
        click(add, R.id.tv_ok);
        waitFor(add::isFinishing);
        ConsumerDetailActivity d = openFromList(main, "赵敏");
        idle();
        assertEquals("0\n保单管理", text(d, R.id.consumer_policy_list_rb));
        assertNotNull(find(d.findViewById(R.id.container_layout), "暂无保单"));
        d.findViewById(R.id.consumer_month_payed_rb).performClick();
        idle();
        assertNotNull(find(d.findViewById(R.id.container_layout), "暂无续保提醒"));
        tap(d.getWindow().getDecorView(), "家庭保障");
        Activity f = next(d);
        idle();
        assertEquals(View.VISIBLE, f.findViewById(R.id.empty_view).getVisibility());
        f.findViewById(R.id.tv_add_policy).performClick();
        Intent photo = started(f);
        assertEquals(ConsumerTakePhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertNotNull(photo.getSerializableExtra("customer"));
    }
}
