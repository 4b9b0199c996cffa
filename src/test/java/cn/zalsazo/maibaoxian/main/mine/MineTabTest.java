package cn.zalsazo.maibaoxian.main.mine;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.view.crop.CropActivtiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab itself: summary, avatar, verification label, feedback and about. */
public class MineTabTest extends MineCase {

    @Test
    public void summaryShowsMobileForANamelessUnverifiedAgent() {
        MainActivity main = mine("13611110020");
        assertEquals("13611110020", text(main, R.id.tv_user_name));
        assertEquals(" ", text(main, R.id.tv_compancy));
        assertEquals("未认证/去认证", text(main, R.id.tv_registration_tips));
        click(main, R.id.tv_registration_tips);
        assertEquals(RealNameRegistrationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarChosenFromTheGalleryIsCroppedAndUploaded() throws Exception {
        MainActivity main = mine("13611110021");
        click(main, R.id.my_header_img);
        pictureWindow(R.id.selected_picture_choose_photo_tv);
        gallery(main, null); // an item with no file: the crop screen can only cancel
        CropActivtiy crop = child(main);
        assertFalse(crop.findViewById(R.id.b22).performClick());
        shadowOf(main).getNextStartedActivityForResult();

        click(main, R.id.my_header_img);
        pictureWindow(R.id.selected_picture_choose_photo_tv);
        gallery(main, picture(app().getCacheDir() + "/pick.jpg"));
        crop = child(main);
        click(crop, R.id.b22);
        back(main, crop);
        waitFor(() -> cached("HeadImg").startsWith("http://broker.insure-app.example/files/"));
        ImageView avatar = main.findViewById(R.id.my_header_img);
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.number_touxiang_unknow);
        resume(main); // back from a screen above the tab: its onResume runs
        assertNotEquals("the new avatar", R.mipmap.number_touxiang_unknow, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackRefused() {
        MainActivity main = mine("13611110022");
        click(main, R.id.ll_feed_back);
        FeedBackActivity f = next(main);
        click(f, R.id.tv_send_idea);
        assertEquals("内容不能为空", toast());
        type(f, R.id.et_contents, "   ");
        click(f, R.id.tv_send_idea);
        waitFor(() -> "内容为空".equals(toast()));
        type(f, R.id.et_contents, "希望增加保单到期提醒");
        click(f, R.id.tv_send_idea);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发送成功\n我们将会在3-5个工作日\n联系您，请耐心等待",
                ((TextView) d.findViewById(R.id.alert_content)).getText().toString());
        dialog(R.id.tv_ok);
        assertTrue(f.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() {
        MainActivity main = mine("13611110023");
        click(main, R.id.ll_about_us);
        Activity about = next(main);
        assertEquals("1.0.0", text(about, R.id.broker_version));
        click(about, R.id.user_protocol);
        Activity protocol = next(about);
        assertEquals("用户数据协议", text(protocol, R.id.header_title_tv));
        assertEquals("file:///android_asset/protocol.html",
                shadowOf((WebView) protocol.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
