package cn.zalsazo.maibaoxian.main.mine;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen and its editors, against the stand-in server. */
public class ProfileTest extends MineCase {

    static UserInfoActivity profile(MainActivity main) {
        click(main, R.id.ll_user_info);
        return next(main);
    }

    /** Opens the row's editor, types the value, sends it and hands the result back. */
    static EditUserInfoActivity edit(Activity info, int row, String value) {
        click(info, row);
        EditUserInfoActivity e = child(info);
        ShadowToast.reset();
        type(e, R.id.et_modify, value);
        click(e, R.id.update_userinfo);
        waitFor(() -> e.isFinishing() || toast() != null);
        if (e.isFinishing()) {
            back(info, e);
        }
        return e;
    }

    @Test
    public void profileShowsTheAgentsFields() {
        MainActivity main = mine("13611110010");
        UserInfoActivity info = profile(main);
        assertEquals("13611110010", text(info, R.id.tv_phone));
        assertEquals("未认证", text(info, R.id.tv_real_name_registration));
        assertEquals("请选择性别", text(info, R.id.tv_sex));
    }

    @Test
    public void avatarTakenWithTheCameraIsCroppedAndUploaded() throws Exception {
        UserInfoActivity info = profile(mine("13611110011"));
        click(info, R.id.ll_head_img);
        pictureWindow(R.id.selected_picture_take_photo_tv);
        cancel(info);
        assertNull(shadowOf(info).peekNextStartedActivity().getComponent()); // the camera was last: no crop screen
        click(info, R.id.ll_head_img);
        pictureWindow(R.id.selected_picture_take_photo_tv);
        camera(info);
        Activity crop = child(info);
        click(crop, R.id.b22);
        back(info, crop);
        waitFor(() -> cached("HeadImg").startsWith("http://broker.insure-app.example/files/"));
        assertEquals("2", CacheUtils.getString("h_version"));
        assertEquals(cached("HeadImg"), CacheUtils.getPeronalStr("head_img"));
    }

    @Test
    public void nameIdCardPhoneAddressAndPositionAreSaved() throws Exception {
        UserInfoActivity info = profile(mine("13611110012"));
        edit(info, R.id.ll_name, "陈思远");
        edit(info, R.id.ll_idcard, "33010619880512442X");
        edit(info, R.id.ll_phone, "13511112222");
        edit(info, R.id.ll_compancy_address, "杭州市西湖区文三路1号");
        edit(info, R.id.ll_position, "业务经理");
        assertEquals("陈思远", text(info, R.id.tv_name));
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("330***********442X", text(info, R.id.tv_idcard));
        assertEquals("135****2222", text(info, R.id.tv_phone));
        assertEquals("杭州市西湖区文三路1号", text(info, R.id.tv_compancy_address));
        assertEquals("业务经理", text(info, R.id.tv_position));
        assertEquals("33010619880512442X", cached("IDCard"));
        assertEquals("1988-05-12", cached("BirthDate"));
        assertEquals("13511112222", cached("showTel"));
        assertEquals("业务经理", cached("position"));
    }

    @Test
    public void editorsShowTheServersRefusals() throws Exception {
        UserInfoActivity info = profile(mine("13611110013"));
        String[][] cases = {
                {"" + R.id.ll_name, "Tom", "姓名错误，须2到7位汉字"},
                {"" + R.id.ll_phone, "12345", "手机号格式不正确"},
                {"" + R.id.ll_position, "Manager", "公司职位，控制在1到10位汉字"},
                {"" + R.id.ll_idcard, "123456", "身份证号码错误"},
                {"" + R.id.ll_idcard, "310115199003071239", "身份证已被绑定"},
        };
        for (String[] c : cases) {
            EditUserInfoActivity e = edit(info, Integer.parseInt(c[0]), c[1]);
            idle();
            assertEquals(c[1], c[2], toast());
            assertFalse(e.isFinishing());
        }
        assertEquals("", cached("CName"));
        assertEquals("", cached("IDCard"));
    }

    @Test
    public void sexIsPickedAndSaved() throws Exception {
        UserInfoActivity info = profile(mine("13611110014"));
        click(info, R.id.ll_sex);
        dialog(R.id.dialog_ok_tv);
        waitFor(() -> "1".equals(cached("Sexy")));
        assertEquals("男", text(info, R.id.tv_sex));
    }

    @Test
    public void introductionIsSavedAndMayNotBeEmpty() throws Exception {
        UserInfoActivity info = profile(mine("13611110015"));
        click(info, R.id.ll_personal_profile);
        DescribeYourselfActivity d = child(info);
        click(d, R.id.tv_ok);
        assertEquals("简介内容不能为空", toast());
        type(d, R.id.et_contents, "专注养老与教育金规划");
        click(d, R.id.tv_ok);
        waitFor(d::isFinishing);
        back(info, d);
        assertEquals("专注养老与教育金规划", text(info, R.id.tv_introduce));
        assertEquals("专注养老与教育金规划", cached("describe"));
    }

    /** Taps the list row whose text is name. */
    static void pick(ExpandableListView list, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object o = a.getChild(g, c);
                String text = o instanceof cn.zalsazo.maibaoxian.bean.CompanyBean.Company
                        ? ((cn.zalsazo.maibaoxian.bean.CompanyBean.Company) o).shortname : String.valueOf(o);
                if (name.equals(text)) {
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void companyIsChosenFromInsurersOrAgencies() throws Exception {
        MainActivity main = mine("13611110016");
        UserInfoActivity info = profile(main);
        click(info, R.id.ll_compancy);
        CompanyListOrIntermediaryActivity list = next(info);
        idle();
        pick((ExpandableListView) list.findViewById(R.id.list_compancy), "泰康人寿");
        waitFor(list::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("泰康人寿", cached("company"));

        click(info, R.id.ll_compancy);
        list = next(info);
        idle();
        list.findViewById(R.id.agentid).performClick();
        idle();
        pick((ExpandableListView) list.findViewById(R.id.list_agent), "华康保险代理");
        waitFor(list::isFinishing);
        assertEquals("华康保险代理", cached("company"));
        assertEquals("华康保险代理", text(profile(main), R.id.tv_compancy));
    }

    @Test
    public void companySearchFindsByNamePartOrShowsNone() throws Exception {
        UserInfoActivity info = profile(mine("13611110019"));
        click(info, R.id.ll_compancy);
        CompanyListOrIntermediaryActivity list = next(info);
        idle();
        list.findViewById(R.id.agentid).performClick();
        idle();
        click(list, R.id.layout_search);
        View search = shadowOf(app()).getLatestPopupWindow().getContentView();
        type(search, R.id.et_content, "没有这家");
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
        assertEquals("未搜索到您要找的代理机构", ((TextView) search.findViewById(R.id.search_none_tv)).getText().toString());
        type(search, R.id.et_content, "大童");
        ListView found = search.findViewById(R.id.search_list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        waitFor(list::isFinishing);
        assertEquals("大童保险服务", cached("company"));
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    @Test
    public void superiorIsSetByMobileWithItsRules() throws Exception {
        UserInfoActivity info = profile(mine("13611110017"));
        click(info, R.id.ll_my_higher);
        EditHigherLevelActivity h = child(info);
        String[][] cases = {
                {"", "手机号不能为空"},
                {"12345", "请输入正确的上级手机号"},
                {"13699999999", "手机号错误，无此手机号关联用户"},
                {"13611110017", "加入组织失败"},
        };
        for (String[] c : cases) {
            type(h, R.id.et_modify, c[0]);
            click(h, R.id.tv_update);
            idle();
            assertEquals(c[0], c[1], toast());
        }
        type(h, R.id.et_modify, "13900000001");
        click(h, R.id.tv_update);
        waitFor(h::isFinishing);
        assertEquals("李娜", cached("fCName"));
        assertEquals("10002", cached("Fids"));
    }

    @Test
    public void logoutAsksThenReturnsToLogin() {
        UserInfoActivity info = profile(mine("13611110018"));
        click(info, R.id.tv_exit);
        dialog(R.id.tv_ok);
        assertFalse(BrokerApplication.IS_LOGIN);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }
}
