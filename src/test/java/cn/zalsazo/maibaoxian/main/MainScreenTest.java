package cn.zalsazo.maibaoxian.main;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerFragment;
import cn.zalsazo.maibaoxian.main.consumer.services.CustomerInviteReviewSelectTypeActivity;
import cn.zalsazo.maibaoxian.main.consumer.services.CustomerTakePhotoSelectTypeActivity;
import cn.zalsazo.maibaoxian.main.mine.MineFragment;
import cn.zalsazo.maibaoxian.main.planbook.PlanBookViewPagerFragment;
import cn.zalsazo.maibaoxian.main.productcompare.newproductcompare.NewProductCompareFragment;
import cn.zalsazo.maibaoxian.main.review.ReviewAllFragment;
import cn.zalsazo.maibaoxian.main.todo.TodoFragment;
import cn.zalsazo.maibaoxian.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, session check, first-login guide. */
public class MainScreenTest extends AppTest {

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String nextActivity(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsCentreMenuAndBack() {
        MainActivity main = login((LoginActivity) launch(), "13800000001");
        idle();
        int[] tabs = {R.id.main_bottom_consumer_rb, R.id.main_bottom_review_rb, R.id.main_bottom_planbook_rb,
                R.id.main_bottom_compare_rb, R.id.main_bottom_my_rb, R.id.main_bottom_todo_rb};
        Class<?>[] shown = {ConsumerFragment.class, ReviewAllFragment.class, PlanBookViewPagerFragment.class,
                NewProductCompareFragment.class, MineFragment.class, TodoFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            int visible = 0;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.main_container_layout && !f.isHidden()) {
                    visible++;
                    assertEquals(shown[i], f.getClass());
                }
            }
            assertEquals(1, visible);
        }

        View root = main.getWindow().getDecorView();
        click(main, R.id.main_bottom_add_rb);
        withText(root, "邀请检视").performClick();
        assertEquals(CustomerInviteReviewSelectTypeActivity.class.getName(), nextActivity(main));
        assertNull(withText(root, "邀请检视"));
        click(main, R.id.main_bottom_add_rb);
        withText(root, "拍保单").performClick();
        assertEquals(CustomerTakePhotoSelectTypeActivity.class.getName(), nextActivity(main));

        // the first Back only warns; a second one within 2 s ends the process, which a test cannot outlive
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void storedSessionIsCheckedOnStart() {
        login((LoginActivity) launch(), "13800000002");
        idle();
        String uid = CacheUtils.getString("current_uid");

        BrokerApplication.IS_LOGIN = false; // the app starts again with the stored session
        MainActivity main = (MainActivity) launch();
        waitFor(() -> BrokerApplication.IS_LOGIN);
        for (int i = 0; i < 6; i++) {
            idle();
        }
        assertFalse(main.isFinishing());
        assertEquals(uid, CacheUtils.getString("current_uid"));

        BrokerApplication.IS_LOGIN = false;
        CacheUtils.putString("current_aid", "1");
        main = (MainActivity) launch();
        MainActivity finalMain = main;
        waitFor(finalMain::isFinishing);
        assertEquals("登录校验失败：无效经纪人", toast());
        assertEquals(LoginActivity.class.getName(), nextActivity(main));

        CacheUtils.putString("current_skey", "expired");
        main = (MainActivity) launch();
        MainActivity expired = main;
        waitFor(expired::isFinishing);
        assertEquals("登录校验失败：登录校验失败", toast());
        assertFalse(CacheUtils.getBoolean("last_login_status"));
    }

    @Test
    public void firstLoginShowsTheGuideOverTheCentreButton() {
        MainActivity main = login((LoginActivity) launch(), "13800000003");
        idle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(guide.getClass().getName().startsWith("tourguide"));
        View centre = main.findViewById(R.id.main_bottom_add_rb);
        int[] at = new int[2];
        centre.getLocationInWindow(at);
        float x = at[0] + centre.getWidth() / 2f, y = at[1] + centre.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(guide.getParent());
        View caption = withText(decor, "邀请客户保单检视");
        assertNotNull(caption);
        assertTrue(caption.isShown());
        assertEquals("邀请客户保单检视", ((TextView) caption).getText().toString());
    }
}
