package cn.zalsazo.maibaoxian.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ConsumerBean;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.payment.FamilyProtectedDetailActivity;
import cn.zalsazo.maibaoxian.main.consumer.services.ConsumerTakePhotoActivity;
import cn.zalsazo.maibaoxian.main.mine.FeedBackActivity;

import static cn.zalsazo.maibaoxian.consumer.AddCustomerTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PolicyPhotoTest extends CustomerTestBase {

    /** Opens one button of the centre menu ("拍保单", "传保单", "邀请检视"); returns the screen it starts. */
    static Activity menu(MainActivity main, String button) {
        click(main, R.id.main_bottom_add_rb);
        assertTrue(byText(main.getWindow().getDecorView(), button).performClick());
        return next(main);
    }

    /** Fills a slot of the photo screen with a camera shot; returns the picture's file. */
    static String shoot(Activity photo, int slot, int colour) throws Exception {
        click(photo, slot);
        assertTrue(popup(R.id.selected_picture_take_photo_tv).performClick());
        return camera(photo, colour);
    }

    static String shownFile(Activity a, int id) {
        ImageView image = (ImageView) a.findViewById(id);
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    static Dialog uploaded(Activity photo) {
        ShadowDialog.reset();
        click(photo, R.id.tv_submit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("上传成功！\n我们将尽快为您进行审核", text(dialog.getWindow().getDecorView(), R.id.alert_content));
        return dialog;
    }

    @Test
    public void centreMenuLeadsToThePhotoScreenForANewOrAnExistingCustomer() {
        MainActivity main = customersTab("13709090011");
        Activity type = menu(main, "拍保单");
        click(type, R.id.new_customer);
        Activity phone = next(type);
        assertFalse(phone.findViewById(R.id.tv_next).isEnabled());
        type(phone, R.id.consumer_phone_et, "13612340060");
        assertFalse(phone.findViewById(R.id.tv_next).isEnabled());
        click(phone, R.id.tv_get_contact);
        pickContact(phone, "黄磊", "136 1234-0061");
        assertTrue(phone.findViewById(R.id.tv_next).isEnabled());
        click(phone, R.id.tv_next);
        Intent photo = shadowOf(phone).getNextStartedActivity();
        assertEquals(ConsumerTakePhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("13612340061|黄磊", photo.getStringExtra("consumer_phone") + "|" + photo.getStringExtra("consumer_name"));

        Activity invite = menu(main, "邀请检视");
        click(invite, R.id.old_customer);
        Activity select = next(invite);
        idle();
        open(select.getWindow().getDecorView(), "示例客户");
        photo = shadowOf(select).getNextStartedActivity();
        assertEquals("示例客户", ((ConsumerBean) photo.getSerializableExtra("customer")).CName);
    }

    @Test
    public void uploadsTwoPolicyPhotosForANewCustomer() throws Exception {
        MainActivity main = customersTab("13709090012");
        Activity type = menu(main, "传保单");
        click(type, R.id.new_customer);
        Activity phone = next(type);
        type(phone, R.id.consumer_phone_et, "13612340070");
        type(phone, R.id.consumer_name_et, "林青");
        click(phone, R.id.tv_next);
        ConsumerTakePhotoActivity photo = next(phone);
        String first = shoot(photo, R.id.upload_policycard_layout, 0xffff0000);
        String second = shoot(photo, R.id.upload_policycard_layout2, 0xff00ff00);
        // each shot has its own file, and each slot shows its own
        assertNotEquals(first, second);
        assertEquals(first, shownFile(photo, R.id.policy_cardimg));
        assertEquals(second, shownFile(photo, R.id.policy_cardimg2));

        Dialog dialog = uploaded(photo);
        assertTrue(dialog.findViewById(R.id.tv_ok).performClick());
        idle();
        assertTrue(photo.isFinishing() && phone.isFinishing() && type.isFinishing());
        // the server made the customer from the phone and name
        pull((SwipeRefreshLayout) fragment(main).findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> rows(fragment(main).getView()).contains("林青||保单：0张|家庭成员：0人"));
    }

    @Test
    public void photoScreenNeedsThePolicyPageFirst() throws Exception {
        MainActivity main = customersTab("13709090013");
        Activity type = menu(main, "拍保单");
        click(type, R.id.old_customer);
        Activity select = next(type);
        idle();
        open(select.getWindow().getDecorView(), "示例客户");
        ConsumerTakePhotoActivity photo = next(select);
        assertFalse(photo.findViewById(R.id.tv_submit).isEnabled());
        // slot 1 from the gallery, slot 2 from the camera, then slot 1 removed
        click(photo, R.id.upload_policycard_layout);
        assertTrue(popup(R.id.selected_picture_choose_photo_tv).performClick());
        String picked = gallery(photo, 0xff0000ff);
        assertEquals(picked, shownFile(photo, R.id.policy_cardimg));
        shoot(photo, R.id.upload_policycard_layout2, 0xff00ff00);
        click(photo, R.id.policy_delete_img);
        assertEquals("请先上传保险合同中保险单照片", submit(photo, R.id.tv_submit));
        shoot(photo, R.id.upload_policycard_layout, 0xffff0000);
        NetworkInfo online = network(null);
        assertEquals("网络异常，请稍后重试", submit(photo, R.id.tv_submit));
        assertTrue(photo.findViewById(R.id.tv_submit).isEnabled());
        network(online);
        uploaded(photo);
    }

    @Test
    public void familyPageUploadsForItsCustomer() throws Exception {
        customersTab("13709090014");
        ConsumerBean sample = CustomerManager.getInstance().getAllCustomers().get(0);
        // nothing in the app opens this page yet; it is started as its callers would
        Activity family = Robolectric.buildActivity(FamilyProtectedDetailActivity.class,
                new Intent(app(), FamilyProtectedDetailActivity.class).putExtra("consumer", sample)).setup().get();
        click(family, R.id.tv_add_policy);
        ConsumerTakePhotoActivity photo = next(family);
        shoot(photo, R.id.upload_policycard_layout, 0xffff0000);
        uploaded(photo);
    }

    @Test
    public void feedbackOpensFromACustomer() {
        MainActivity main = customersTab("13709090015");
        open(fragment(main).getView(), "示例客户");
        Activity detail = next(main);
        idle();
        click(detail, R.id.customer_report);
        Activity report = next(detail);
        click(report, R.id.report_algorithm);
        Intent feedback = shadowOf(report).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.hasExtra("userInfo"));
    }
}
