package cn.zalsazo.maibaoxian.consumer;

import android.app.Activity;

import org.junit.Test;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerEditActivity;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerInfoActivity;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;

import static cn.zalsazo.maibaoxian.consumer.AddCustomerTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerProfileTest extends CustomerTestBase {

    /** Customers tab → the customer's row → detail → its header: the profile screen. */
    static ConsumerInfoActivity profile(MainActivity main, String name) {
        open(fragment(main).getView(), name);
        Activity detail = next(main);
        idle();
        click(detail, R.id.head_layout);
        return next(detail);
    }

    static String shown(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps a profile row, types the new value and taps 完成; returns the toast. */
    static String edit(ConsumerInfoActivity info, int row, String value) {
        click(info, row);
        ConsumerEditActivity edit = next(info);
        type(edit, R.id.consumer_edit_content_et, value);
        String toast = submit(edit, R.id.header_right_text);
        assertEquals(toast.equals("修改成功"), edit.isFinishing());
        return toast;
    }

    @Test
    public void profileShowsTheCustomersData() {
        MainActivity main = customersTab("13709090006");
        ConsumerInfoActivity info = profile(main, "示例客户");
        assertEquals("示例客户|13600000000|身份证", shown(info, R.id.tv_consumer_name) + "|" + shown(info, R.id.tv_consumer_phone)
                + "|" + shown(info, R.id.tv_consumer_card_type));
        // the ID number is shown masked
        assertEquals("110***********3219|北京|示例数据", shown(info, R.id.tv_consumer_cardnumber) + "|"
                + shown(info, R.id.tv_consumer_city) + "|" + shown(info, R.id.tv_consumer_remark));
    }

    @Test
    public void editsOneFieldAtATime() {
        MainActivity main = customersTab("13709090007");
        add(main, "周杰", "13612340030");
        ConsumerInfoActivity info = profile(main, "周杰");
        click(info, R.id.consumer_info_name_layout);
        assertEquals("周杰", shown(next(info), R.id.consumer_edit_content_et));
        assertEquals("修改成功", edit(info, R.id.consumer_info_name_layout, "周杰伦"));
        assertEquals("修改成功", edit(info, R.id.consumer_info_card_number_layout, "110105198506123016"));
        assertEquals("修改成功", edit(info, R.id.consumer_info_email_layout, "zjl@example.com"));
        assertEquals("周杰伦|110***********3016|zjl@example.com", shown(info, R.id.tv_consumer_name) + "|"
                + shown(info, R.id.tv_consumer_cardnumber) + "|" + shown(info, R.id.tv_consumer_email));
        assertTrue(rows(fragment(main).getView()).contains("周杰伦|男|保单：0张|家庭成员：0人"));
    }

    @Test
    public void editRefusesWrongValuesWithTheirMessages() {
        MainActivity main = customersTab("13709090008");
        add(main, "吴磊", "13612340040");
        ConsumerInfoActivity info = profile(main, "吴磊");
        assertEquals("身份证格式不正确", edit(info, R.id.consumer_info_card_number_layout, "1101051985"));
        assertEquals("姓名错误，须2到7位汉字", edit(info, R.id.consumer_info_name_layout, "Lei"));
        assertEquals("手机号错误", edit(info, R.id.consumer_info_phone_layout, "12345"));
        assertEquals("邮箱错误", edit(info, R.id.consumer_info_email_layout, "wl@"));
        assertEquals("吴磊|13612340040", shown(info, R.id.tv_consumer_name) + "|" + shown(info, R.id.tv_consumer_phone));
        // the sample customer cannot be changed
        info.finish();
        ConsumerInfoActivity sample = profile(main, "示例客户");
        assertEquals("无权限修改", edit(sample, R.id.consumer_info_remark_layout, "改"));
    }

    @Test
    public void changesTheRegion() {
        MainActivity main = customersTab("13709090010");
        add(main, "郑爽", "13612340050");
        ConsumerInfoActivity info = profile(main, "郑爽");
        click(info, R.id.consumer_info_area_layout);
        LoopView provinces = (LoopView) popup(R.id.address_window_province_lv);
        drag(provinces, -200);
        String city = ((LoopView) popup(R.id.address_window_city_lv)).getSelectedString();
        org.robolectric.shadows.ShadowToast.reset();
        assertTrue(popup(R.id.address_window_compelete_tv).performClick());
        waitFor(() -> toast() != null);
        assertEquals("修改成功", toast());
        assertEquals(city, shown(info, R.id.tv_consumer_city));
    }
}
