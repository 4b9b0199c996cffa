package cn.zalsazo.maibaoxian.planbook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.planbook.PlanbookReceiptActivity;
import cn.zalsazo.maibaoxian.bean.PlanBookBean;
import cn.zalsazo.maibaoxian.main.planbook.myplanbook.UserPlanBookActivity;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.web.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlanBookTest extends PlanBookBase {

    @Test
    public void pagesShowTheCompanysProductsAndCombinedPlansAndFollowThePickedCompany() {
        MainActivity main = openTab("13612300001", PLANBOOK_TAB);
        View page = page(main);
        CheckBox header = in(page, R.id.header_right_tv);
        ListView products = in(page, R.id.product_list_lv);
        assertEquals("太平洋保险", header.getText().toString());
        assertTrue(rows(products), rows(products).contains("金佑人生终身寿险"));

        header.performClick();
        idle();
        tapRow((AdapterView<?>) shown(R.id.compancy_gridview), "平安保险");
        idle();
        assertEquals("平安保险", header.getText().toString());
        assertTrue(rows(products), rows(products).contains("平安福终身寿险") && rows(products).contains("e生保百万医疗"));
        assertFalse(rows(products).contains("金佑人生终身寿险"));

        in(page, R.id.service_combine_plan_rb).performClick();
        ListView combined = in(page, R.id.combine_plan_lv);
        waitFor(() -> rows(combined).contains("家庭守护组合"));
        assertFalse(rows(combined).contains("少儿成长组合"));
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        assertEquals("回执", header.getText().toString());
    }

    @Test
    public void makesAPlanBookForAProductAndListsItUnderTheClient() throws Exception {
        MainActivity main = openTab("13612300002", PLANBOOK_TAB);
        View page = page(main);
        tapRow(in(page, R.id.product_list_lv), "金佑人生终身寿险");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://planbook-host.example/PlanBook/addApi?pid=50002", web.getStringExtra("url"));
        assertEquals("金佑人生终身寿险", web.getStringExtra("title"));

        assertTrue(makePlanBook(web.getStringExtra("url"), "周小二", "0", 30).contains("计划书已生成"));
        syncPlanBooks("周小二");
        away(main);
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        AdapterView<?> mine = in(page, R.id.plan_book_list_lv);
        assertTrue(rows(mine), rows(mine).contains("周小二 1张"));
        tapIn(mine, "周小二", R.id.plan_layout);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("周小二", open.getStringExtra("planUserName"));
    }

    @Test
    public void makesACombinedPlanBookAndOpensItAsOne() throws Exception {
        MainActivity main = openTab("13612300003", PLANBOOK_TAB);
        View page = page(main);
        in(page, R.id.service_combine_plan_rb).performClick();
        AdapterView<?> combined = in(page, R.id.combine_plan_lv);
        waitFor(() -> rows(combined).contains("少儿成长组合"));
        tapRow(combined, "少儿成长组合");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://broker.example/GroupPlanBook/addApi?gid=50102", web.getStringExtra("url"));
        assertEquals("组合产品计划书", web.getStringExtra("title"));

        assertTrue(makePlanBook(web.getStringExtra("url"), "吴小三", "1", 40).contains("计划书已生成"));
        syncPlanBooks("吴小三");
        away(main);
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        tapIn(in(page, R.id.plan_book_list_lv), "吴小三", R.id.plan_layout);
        UserPlanBookActivity user = next(main);
        tapIn(in(user.getWindow().getDecorView(), R.id.listview), "少儿成长组合", R.id.layout);
        String url = shadowOf(user).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith("http://broker.example/GroupPlanBook/showApi?tid="));
    }

    @Test
    public void opensAndDeletesOneClientsPlanBooks() throws Exception {
        MainActivity main = openTab("13612300005", PLANBOOK_TAB);
        View page = page(main);
        makePlanBook("http://planbook-host.example/PlanBook/addApi?pid=50001", "郑小五", "1", 35);
        makePlanBook("http://planbook-host.example/PlanBook/addApi?pid=50003", "郑小五", "1", 35);
        syncPlanBooks("郑小五");
        away(main);
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        tapIn(in(page, R.id.plan_book_list_lv), "郑小五 2张", R.id.plan_layout);
        UserPlanBookActivity user = next(main);
        ListView list = in(user.getWindow().getDecorView(), R.id.listview);
        assertEquals("郑小五的计划书", ((android.widget.TextView) user.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        tapIn(list, "e生保百万医疗", R.id.layout);
        String url = shadowOf(user).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith("http://broker.example/PlanBookScan/showApi?tid="));

        click(user, R.id.header_right_text);
        tapIn(list, "e生保百万医疗", R.id.layout);
        click(user, R.id.plan_delete_iv);
        shown(R.id.tv_ok).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(null, shown(R.id.tv_ok));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(list).contains("平安福终身寿险"));
        assertEquals(1, plans("郑小五"));

        click(user, R.id.header_right_text);
        tapIn(list, "平安福终身寿险", R.id.layout);
        click(user, R.id.plan_delete_iv);
        shown(R.id.tv_ok).performClick();
        waitFor(user::isFinishing);
        assertEquals(null, shown(R.id.tv_ok));
        assertEquals(0, plans("郑小五"));
    }

    @Test
    public void searchesAndDeletesClientGroupsOfMyPlanBooks() throws Exception {
        // Agent 20003 holds a seed plan book with no client name; 21 clients more bring the search bar.
        MainActivity main = openTab("13700000002", PLANBOOK_TAB);
        View page = page(main);
        for (int i = 1; i <= 21; i++) {
            makePlanBook("http://planbook-host.example/PlanBook/addApi?pid=50001", String.format("客户%02d", i), "1", 20 + i);
        }
        syncPlanBooks("客户21");
        away(main);
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        AdapterView<?> groups = in(page, R.id.plan_book_list_lv);
        assertEquals(22, groups.getAdapter().getCount());
        assertTrue(rows(groups).contains("其他 1张"));

        in(page, R.id.layout_search).performClick();
        ((android.widget.TextView) shown(R.id.et_content)).setText("其他");
        AdapterView<?> found = (AdapterView<?>) shown(R.id.search_list);
        assertTrue(found.getAdapter().getCount() == 1 && rows(found).contains("其他 1张"));
        ((android.widget.TextView) shown(R.id.et_content)).setText("客户0");
        assertEquals(9, ((AdapterView<?>) shown(R.id.search_list)).getAdapter().getCount());
        for (int twice = 0; twice < 2; twice++) {
            if (twice > 0) {
                in(page, R.id.layout_search).performClick();
                ((android.widget.TextView) shown(R.id.et_content)).setText("客户03");
            }
            tapRow((AdapterView<?>) shown(R.id.search_list), "客户03");
            assertEquals("客户03", shadowOf(main).getNextStartedActivity().getStringExtra("planUserName"));
        }
        assertEquals(1, LruCacheHelper.getInstance().get("plan_book_search_history_list").split("客户03", -1).length - 1);

        in(page, R.id.header_right_text).performClick();
        tapIn(groups, "客户03", R.id.plan_layout);
        tapIn(groups, "客户05", R.id.plan_layout);
        in(page, R.id.plan_delete_iv).performClick();
        waitFor(() -> groups.getAdapter().getCount() == 20);
        assertEquals(0, plans("客户03") + plans("客户05"));
        assertTrue(plans("客户04") == 1 && !rows(groups).contains("客户05"));

        in(page, R.id.layout_search).performClick();
        tapRow((AdapterView<?>) shown(R.id.list_history), "客户03");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void listsReceiptsOfPlanBooksClientsOpened() throws Exception {
        // Reaches the receipts call on https://broker.insurer.example once the stand-in serves https.
        MainActivity main = openTab("13612300006", PLANBOOK_TAB);
        View page = page(main);
        String done = makePlanBook("http://planbook-host.example/PlanBook/addApi?pid=50002", "冯小六", "0", 40);
        String show = done.replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        http(show + "&s=1", null); // the client opens the shared link
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        in(page, R.id.header_right_tv).performClick();
        PlanbookReceiptActivity receipts = next(main);
        ListView list = in(receipts.getWindow().getDecorView(), R.id.listview_receipt);
        waitFor(() -> rows(list).contains("冯小六 40岁 5000元"));
        assertTrue(rows(list).contains("金佑人生终身寿险"));
        tapRow(list, "冯小六");
        Intent web = shadowOf(receipts).getNextStartedActivity();
        assertEquals("查看回执", web.getStringExtra("title"));
        assertEquals(show.replaceAll("^https?://[^/]+", ""), web.getStringExtra("url").replaceAll("^https?://[^/]+", ""));
    }

    @Test
    public void anEmptyListSaysSoAndDeletingAPlanBookAlreadyGoneFails() throws Exception {
        MainActivity main = openTab("13612300007", PLANBOOK_TAB);
        View page = page(main);
        in(page, R.id.service_planbook_rb).performClick();
        idle();
        assertTrue(in(page, R.id.plan_book_empty_view).isShown());
        assertFalse(in(page, R.id.layout_search).isShown());
        makePlanBook("http://planbook-host.example/PlanBook/addApi?pid=50002", "陈小七", "1", 50);
        syncPlanBooks("陈小七");
        away(main);
        tapIn(in(page, R.id.plan_book_list_lv), "陈小七", R.id.plan_layout);
        UserPlanBookActivity first = parceled(main);
        tapIn(in(page, R.id.plan_book_list_lv), "陈小七", R.id.plan_layout);
        UserPlanBookActivity second = parceled(main);
        for (UserPlanBookActivity user : new UserPlanBookActivity[]{first, second}) {
            click(user, R.id.header_right_text);
            tapIn(in(user.getWindow().getDecorView(), R.id.listview), "金佑人生终身寿险", R.id.layout);
            click(user, R.id.plan_delete_iv);
            shown(R.id.tv_ok).performClick();
            idle();
        }
        waitFor(() -> "删除失败".equals(toast()));
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        assertEquals(1, ((ListView) second.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** Starts the screen asked for with its extras copied through a Parcel, as the host does between screens. */
    static UserPlanBookActivity parceled(MainActivity from) {
        android.os.Parcel p = android.os.Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(p, 0);
        p.setDataPosition(0);
        return org.robolectric.Robolectric.buildActivity(UserPlanBookActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
    }

    /** Plan books of a client in the app's stored list. */
    static int plans(String client) {
        int n = 0;
        for (PlanBookBean.Plan p : new Gson().fromJson(LruCacheHelper.getInstance().get("planbook"), PlanBookBean.class).data) {
            n += client.equals(p.cli_name) ? 1 : 0;
        }
        return n;
    }
}
