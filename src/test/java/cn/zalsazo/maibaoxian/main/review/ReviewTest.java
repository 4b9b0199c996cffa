package cn.zalsazo.maibaoxian.main.review;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.markmao.pulltorefresh.widget.XListView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.web.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The policy review tab: a pull reviews every customer; a tap opens the insured's review page. */
public class ReviewTest extends AppTest {
    private static int agents;

    /** Logs in from the start as a new agent (a phone no one has used: the server makes the agent, with a sample customer). */
    public static MainActivity loginNew() {
        MainActivity main = login((LoginActivity) launch(), String.format("1571%07d", ++agents));
        idle();
        return main;
    }

    /** Pulls the list down past its header and lets go, as a finger would. */
    public static void pull(XListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 800; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    /** Runs the main looper with its clock moving (the review paces itself with delayed posts) until the condition holds. */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Logs in, opens the review tab, pulls and waits until the review has ended; returns the list. */
    public static XListView review(MainActivity main) throws Exception {
        main.findViewById(R.id.main_bottom_review_rb).performClick();
        idle();
        XListView list = (XListView) main.findViewById(R.id.review_all_list);
        String before = toast();
        pull(list);
        until(() -> !((ReviewAllAdapter) adapter(list)).getData().isEmpty() && ReviewCache.readFromCache() != null
                || toast() != before);
        idle();
        return list;
    }

    static ReviewAllAdapter adapter(ListView list) {
        return (ReviewAllAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }


    static View row(ListView list, String name) {
        ReviewAllAdapter a = adapter(list);
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (text(v).startsWith(name + "|")) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pullReviewsEveryCustomerAndASecondPullFindsNothingNew() throws Exception {
        MainActivity main = login((LoginActivity) launch(), "13800000000");
        idle();
        XListView list = review(main);
        // Findings per insured, newest first; 陈静 has no policy and gives none.
        assertEquals(4, adapter(list).getCount());
        assertEquals("示例客户|1张保单受益人为法定|1张保单未确定绑定银行卡是否可用|1张保单未做来源标记|医疗保障为0万，缺口大致为20万|意外保障为0万，缺口大致为100万|",
                text(row(list, "示例客户")));
        assertEquals("王梅|1张保单受益人为法定|1张保单未做来源标记|重疾额度为0万，缺口大致为30万|意外保障为0万，缺口大致为100万|",
                text(row(list, "王梅")));
        assertEquals("张伟|1张保单受益人为法定|1张保单未做来源标记|医疗保障为0万，缺口大致为20万|意外保障为0万，缺口大致为100万|",
                text(row(list, "张伟")));
        assertEquals("刘芳|重疾额度为0万，缺口大致为30万|医疗保障为0万，缺口大致为20万|意外保障为0万，缺口大致为100万|",
                text(row(list, "刘芳")));
        ReviewCacheData cached = ReviewCache.readFromCache();
        assertEquals(4, cached.reviewBeans.size());

        pull(list);
        until(() -> "已是最新结果".equals(toast()));
        assertEquals(4, adapter(list).getCount());
    }

    @Test
    public void tapOpensTheInsuredsReviewPage() throws Exception {
        MainActivity main = loginNew();
        XListView list = review(main);
        row(list, "示例客户").performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        WebActivity web = next(main);
        idle();
        assertEquals("保单检视", ((TextView) web.findViewById(R.id.header_title_tv)).getText().toString());
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_web_wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://broker.insure-app.example/page/pview?CUid="));
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("被保人：示例客户") && page.contains("平安福终身寿险"));
        }
    }

    @Test
    public void failuresAreToldWithTheirCodes() throws Exception {
        MainActivity main = loginNew();
        XListView list = review(main);
        String skey = CacheUtils.getString("current_skey");
        CacheUtils.putString("current_skey", "stale");
        row(list, "示例客户").performClick();
        waitFor(() -> "错误码：10002".equals(toast()));
        pull(list);
        until(() -> "获取客户列表失败\n错误码：10002".equals(toast()));

        CacheUtils.putString("current_skey", skey);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(list);
        until(() -> "网络错误，请稍后重试".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 1 s apart are ignored
        row(list, "示例客户").performClick();
        waitFor(() -> "网络错误，请稍后再试".equals(toast()));
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(1, adapter(list).getCount());
    }
}
