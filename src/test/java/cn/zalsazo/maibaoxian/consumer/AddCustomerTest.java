package cn.zalsazo.maibaoxian.consumer;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.add.AddConsumerActivity;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddCustomerTest extends CustomerTestBase {

    static String submit(Activity a, int button) {
        ShadowToast.reset();
        click(a, button);
        waitFor(() -> toast() != null);
        return toast();
    }

    @Test
    public void addsACustomerFilledFromContactsWithAnArea() {
        MainActivity main = customersTab("13709090004");
        assertTrue(fragment(main).findViewById(R.id.header_right_text).performClick());
        AddConsumerActivity add = next(main);
        click(add, R.id.tv_get_contact);
        pickContact(add, "陈晓东", "138 1234-5678", "139-8765-4321");
        assertEquals("陈晓东", text(add.getWindow().getDecorView(), R.id.consumer_name_et));
        assertEquals("13987654321", text(add.getWindow().getDecorView(), R.id.consumer_phone_et));
        type(add, R.id.consumer_idcard_et, "110105198506123016");
        type(add, R.id.consumer_address_et, "朝阳路1号");
        type(add, R.id.consumer_email_et, "cxd@example.com");
        type(add, R.id.consumer_remark_et, "老同学");
        click(add, R.id.consumer_area_et);
        LoopView provinces = (LoopView) popup(R.id.address_window_province_lv);
        drag(provinces, -120);
        String province = provinces.getSelectedString(), city = ((LoopView) popup(R.id.address_window_city_lv)).getSelectedString();
        assertTrue(popup(R.id.address_window_compelete_tv).performClick());
        assertEquals(province.equals(city) ? city + "市" : province + "省" + city + "市", text(add.getWindow().getDecorView(), R.id.consumer_area_et));

        assertEquals("添加成功", submit(add, R.id.tv_ok));
        assertTrue(add.isFinishing());
        ConsumerBean stored = null;
        for (ConsumerBean c : CustomerManager.getInstance().getAllCustomers()) {
            if ("陈晓东".equals(c.CName)) {
                stored = c;
            }
        }
        assertEquals("13987654321|110105198506123016|1|" + province + "|" + city + "|朝阳路1号|cxd@example.com|老同学",
                stored.Mobile + "|" + stored.IDCard + "|" + stored.Sexy + "|" + stored.Province + "|" + stored.City + "|"
                        + stored.Address + "|" + stored.Email + "|" + stored.Comment);
        assertTrue(rows(fragment(main).getView()).contains("陈晓东|男|保单：0张|家庭成员：0人"));
    }

    @Test
    public void addRefusesMissingOrWrongFieldsWithTheirMessages() {
        MainActivity main = customersTab("13709090005");
        assertTrue(fragment(main).findViewById(R.id.header_right_text).performClick());
        AddConsumerActivity add = next(main);
        assertEquals("姓名不能为空", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_name_et, "Tom");
        assertEquals("手机号不能为空", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_phone_et, "13612340020");
        assertEquals("姓名错误 2 到7位汉字", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_name_et, "刘洋");
        type(add, R.id.consumer_phone_et, "1361234");
        assertEquals("手机号错误", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_phone_et, "13612340020");
        type(add, R.id.consumer_idcard_et, "110105198506123017");
        assertEquals("身份证错误", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_idcard_et, "");
        type(add, R.id.consumer_email_et, "liu@");
        assertEquals("邮箱错误", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_email_et, "");
        type(add, R.id.consumer_phone_et, "13709090005");
        assertEquals("不允许添加自己", submit(add, R.id.tv_ok));
        // the sample customer's phone
        type(add, R.id.consumer_phone_et, "13600000000");
        assertEquals("客户已存在", submit(add, R.id.tv_ok));
        type(add, R.id.consumer_phone_et, "13612340021");
        network(null);
        assertEquals("网络错误，请稍后重试", submit(add, R.id.tv_ok));
        assertFalse(add.isFinishing());
        assertEquals(1, CustomerManager.getInstance().getAllCustomers().size());
    }
}
