package cn.zalsazo.maibaoxian.main.mine;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Real-name verification, the business card and the picture viewer. */
public class RealNameTest extends MineCase {

    static RealNameRegistrationActivity registration(MainActivity main, String id) {
        click(main, R.id.tv_registration_tips);
        RealNameRegistrationActivity r = next(main);
        assertEquals("实名认证", text(r, R.id.header_title_tv));
        type(r, R.id.et_idcard, id);
        click(r, R.id.tv_next);
        return r;
    }

    @Test
    public void idWithACertificateOnRecordIsVerifiedOnce() throws Exception {
        MainActivity main = mine("13611110030");
        RealNameRegistrationActivity r = registration(main, "440304197501010019");
        waitFor(r::isFinishing);
        MyBusinessCardActivity card = next(r);
        assertEquals("实名认证", text(card, R.id.header_title_tv));
        assertEquals("周建国", text(card, R.id.tv_name));
        assertEquals("泰康人寿", text(card, R.id.tv_compancy));
        click(card, R.id.tv_complete);
        waitFor(card::isFinishing);
        assertEquals("1", cached("revise"));
        assertEquals("周建国", cached("CName"));
        resume(main);
        assertEquals("已认证", text(main, R.id.tv_registration_tips));
        assertEquals("周建国", text(main, R.id.tv_user_name));
        assertEquals("泰康人寿", text(main, R.id.tv_compancy));

        click(main, R.id.tv_registration_tips); // a verified agent may start again, but the server refuses a second one
        RealNameRegistrationActivity again = next(main);
        assertEquals("重新认证", text(again, R.id.header_title_tv));
        type(again, R.id.et_idcard, "123");
        click(again, R.id.tv_next);
        waitFor(() -> "身份证号码错误".equals(toast()));
        type(again, R.id.et_idcard, "440304197501010019");
        click(again, R.id.tv_next);
        waitFor(again::isFinishing);
        MyBusinessCardActivity card2 = next(again);
        click(card2, R.id.tv_complete);
        waitFor(() -> "已上传或已审核，参数错误".equals(toast()));
        assertEquals("1", cached("revise"));
    }

    @Test
    public void idWithoutCertificateSendsThePhotoAndFails() throws Exception {
        MainActivity main = mine("13611110031");
        RealNameRegistrationActivity r = registration(main, "32010219920815306X");
        waitFor(r::isFinishing);
        RealNameImageActivity img = next(r);
        click(img, R.id.rel_add_layout);
        pictureWindow(R.id.selected_picture_take_photo_tv);
        cancel(img);
        assertEquals(View.GONE, img.findViewById(R.id.rel_card_layout).getVisibility());
        click(img, R.id.rel_add_layout);
        pictureWindow(R.id.selected_picture_take_photo_tv);
        camera(img);
        assertEquals(View.VISIBLE, img.findViewById(R.id.rel_card_layout).getVisibility());
        click(img, R.id.img_certificate);
        PictureShowActivity viewer = next(img);
        assertNotNull(((ImageView) viewer.findViewById(R.id.single_image)).getDrawable());
        click(viewer, R.id.single_image);
        assertTrue(viewer.isFinishing());

        click(img, R.id.tv_complete);
        waitFor(img::isFinishing);
        MyBusinessCardActivity card = next(img);
        click(card, R.id.tv_complete);
        assertEquals("请输入姓名", toast());
        click(card, R.id.ll_name);
        EditUserInfoActivity e = child(card);
        type(e, R.id.et_modify, "孙丽华");
        click(e, R.id.update_userinfo);
        waitFor(e::isFinishing);
        back(card, e);
        click(card, R.id.tv_complete);
        waitFor(card::isFinishing);
        assertEquals("3", cached("revise"));
        assertTrue(cached("CertificateImgUrls").contains("files"));
    }

    @Test
    public void businessCardShowsTheProfileForEditing() throws Exception {
        MainActivity main = mine("13611110032");
        click(main, R.id.ll_my_business_card);
        MyBusinessCardActivity card = next(main);
        assertEquals("我的名片", text(card, R.id.header_title_tv));
        assertEquals(View.GONE, card.findViewById(R.id.tv_complete).getVisibility());
        assertEquals("未认证", text(card, R.id.tv_real_name_registration));
        assertEquals("13611110032", text(card, R.id.tv_phone));
        click(card, R.id.ll_position);
        EditUserInfoActivity e = child(card);
        type(e, R.id.et_modify, "区域总监");
        click(e, R.id.update_userinfo);
        waitFor(e::isFinishing);
        back(card, e);
        assertEquals("区域总监", text(card, R.id.tv_position));
        assertEquals("区域总监", cached("position"));
    }
}
