package cn.zalsazo.maibaoxian.consumer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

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
        MainActivity main = customersTab("13512340001");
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

    static String toastOf(AddConsumerActivity add) {
        return toast();
    }
}
