package cn.zalsazo.maibaoxian.planbook;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bxdd.broker.EncryptionHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

import static org.junit.Assert.assertNotNull;

/** Steps shared by the plan-book and product-compare tests. */
public abstract class PlanBookBase extends AppTest {

    /** Logs in and opens one of the main tabs. */
    protected static MainActivity openTab(String phone, int tab) {
        MainActivity main = login((LoginActivity) launch(), phone);
        idle();
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    /** The view of the main tab on screen. */
    protected static View page(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The shown view with this id in any window (popups and dialogs included), newest window first. */
    protected static View shown(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = g.getRootView(names[i]).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Texts of the rows of a list, each row's TextViews joined. */
    protected static String rows(AdapterView<?> list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            b.append(text(a.getView(i, null, list))).append('\n');
        }
        return b.toString();
    }

    protected static String text(View v) {
        return text(v, " ");
    }

    /** Taps the first row of the list whose text holds the given text. */
    protected static void tapRow(AdapterView<?> list, String has) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (text(row).contains(has)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row with " + has + " in " + rows(list));
    }

    /** Clicks the view with this id inside the first row of the list whose text holds the given text. */
    protected static void tapIn(AdapterView<?> list, String has, int id) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (text(row).contains(has)) {
                row.findViewById(id).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + has + " in " + rows(list));
    }

    /** The app goes to another screen and comes back (its tab pages resume). */
    protected static void away(android.app.Activity a) {
        new android.app.Instrumentation().callActivityOnPause(a);
        new android.app.Instrumentation().callActivityOnResume(a);
        idle();
    }

    /** The plan book made on the editor page is synced the way the page asks the app (bridge checkVersion). */
    protected static void syncPlanBooks(String client) {
        cn.zalsazo.maibaoxian.version.CheckVersion.getInstance().checkVersion();
        waitFor(() -> cn.zalsazo.maibaoxian.version.LruCacheHelper.getInstance().get("planbook").contains(client));
    }

    /**
     * Fills and sends the plan-book editor page's form as the page does for the logged-in agent
     * (the agent comes from the app bridge's login info); returns the page sent back.
     */
    protected static String makePlanBook(String editorUrl, String client, String sex, int age) throws Exception {
        JSONObject who = new JSONObject();
        who.put("uid", CacheUtils.getString("current_uid"));
        who.put("skey", CacheUtils.getString("current_skey"));
        String form = "info=" + URLEncoder.encode(EncryptionHelper.encodeString(who.toString()), "UTF-8") + "&cli_name="
                + URLEncoder.encode(client, "UTF-8") + "&cli_sex=" + sex + "&cli_age=" + age + "&pay_fee=5000&pay_sum=300000";
        return http(editorUrl, form);
    }

    /** GET (no form) or form POST to the stand-in server, as a web page does; returns the page. */
    protected static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        return b.toString("UTF-8");
    }

    protected static <T extends View> T in(View root, int id) {
        T v = root.findViewById(id);
        assertNotNull(v);
        return v;
    }

    static final int PLANBOOK_TAB = R.id.main_bottom_planbook_rb;
}
