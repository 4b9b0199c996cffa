package cn.zalsazo.maibaoxian.consumer;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.add.AddConsumerActivity;
import cn.zalsazo.maibaoxian.main.consumer.payment.ConsumerDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerListTest extends CustomerTestBase {

    @Test
    public void listGroupsCustomersByPinyinInitial() {
        MainActivity main = customersTab("13709090001");
        View tab = fragment(main).getView();
        assertEquals(Arrays.asList("S", "示例客户|男|保单：1张|家庭成员：1人"), rows(tab));
        assertEquals("添加成功", toastOf(add(main, "王芳", "13612340001")));
        add(main, "李雷", "13612340002");
        List<String> rows = rows(tab);
        assertEquals(Arrays.asList("L", "李雷||保单：0张|家庭成员：0人", "S", "示例客户|男|保单：1张|家庭成员：1人",
                "W", "王芳||保单：0张|家庭成员：0人"), rows);
        // under ten customers neither the index bar nor the search bar shows
        assertEquals(View.GONE, tab.findViewById(R.id.consumer_assort_view).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_search).getVisibility());
    }

    @Test
    public void emptyListOffersToAddACustomer() {
        // the seed's second agent has no customers
        MainActivity main = customersTab("13900000001");
        View tab = fragment(main).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.consumer_empty_view).getVisibility());
        assertTrue(tab.findViewById(R.id.tv_add_consumer).performClick());
        assertEquals(AddConsumerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listRefreshesOnPullAndOnABroadcastOnlyWhenStale() throws Exception {
        MainActivity main = customersTab("13709090002");
        View tab = fragment(main).getView();
        // another client of the agent adds a customer on the server
        final boolean[] added = {false};
        new BrokerJsonRequest().setUrl("Customer/add").addParams("CName", "赵敏").addParams("Mobile", "13612340003")
                .setListener(new BrokerJsonRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        added[0] = true;
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                }).request();
        waitFor(() -> added[0]);
        // the list was fetched less than two hours ago: the refresh broadcast keeps it
        main.sendBroadcast(new Intent("action.refreshConsumerList"));
        idle();
        assertEquals(2, rows(tab).size());
        pull((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> rows(tab).size() == 4);
        assertEquals(Arrays.asList("S", "示例客户|男|保单：1张|家庭成员：1人", "Z", "赵敏||保单：0张|家庭成员：0人"), rows(tab));
    }

    @Test
    public void searchFindsCustomersByName() {
        MainActivity main = customersTab("13709090003");
        String[] names = {"张三", "王五", "赵六", "钱七", "孙八", "周九", "吴十", "郑一", "冯二", "张丽"};
        for (int i = 0; i < names.length; i++) {
            add(main, names[i], "136123401" + (10 + i));
        }
        View tab = fragment(main).getView();
        // touching a letter on the index bar brings its group to the top
        View bar = tab.findViewById(R.id.consumer_assort_view);
        ListView list = (ListView) tab.findViewById(R.id.consumer_list);
        List<String> letters = new ArrayList<>();
        for (String row : rows(tab)) {
            if (!row.contains("|")) {
                letters.add(row);
            }
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / letters.size(), 0));
        idle();
        assertEquals(letters.get(2), rows(tab).get(list.getFirstVisiblePosition()));
        assertTrue(tab.findViewById(R.id.layout_search).performClick());
        TextView input = (TextView) popup(R.id.et_content);
        ListView hits = (ListView) popup(R.id.search_list);
        input.setText("张");
        assertEquals(2, hits.getAdapter().getCount());
        input.setText("刘");
        assertEquals(View.GONE, hits.getVisibility());
        assertEquals("未搜索到您要找的客户", ((TextView) popup(R.id.search_none_tv)).getText().toString());
        input.setText("张丽");
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsumerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("张丽", ((ConsumerBean) detail.getSerializableExtra("customer")).CName);
    }

    static String toastOf(AddConsumerActivity add) {
        return toast();
    }
}
