package cn.zalsazo.maibaoxian.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.AcquisitionBean;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.todo.SearchAddressWindow;
import cn.zalsazo.maibaoxian.main.todo.SwitchAddressActivity;
import cn.zalsazo.maibaoxian.message.MessageActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.web.WebActivity;
import cn.zalsazo.maibaoxian.web.WebTest;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do tab's date, weather and city, city switch and search, promotions, messages. */
@Config(shadows = WebTest.Geocoder.class)
public class TodoTabTest extends TodoBase {

    @Before
    public void noFix() {
        WebTest.Geocoder.answer = null;
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** The device's last known location is now in the city the geocoder names (null: no address); "none": no location. */
    private static void at(String city) {
        if ("none".equals(city)) {
            shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            WebTest.Geocoder.answer = null;
        } else {
            WebTest.locate(30.25, 120.17, city, null);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void weather(Activity a, String city, String wendu, String type) {
        waitFor(() -> city.equals(text(a, R.id.todo_city_tv)) && wendu.equals(text(a, R.id.todo_temperature_tv))
                && type.equals(text(a, R.id.todo_weather_tv)));
    }

    /** Today and the weather of the located city; a later fix elsewhere moves the city; tapping the weather asks again. */
    @Test
    public void dateAndWeatherOfTheLocatedCity() {
        at("上海市");
        MainActivity main = loginMain("18688130011").get();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd E").format(new Date()), text(main, R.id.todo_date_tv));
        weather(main, "上海", "8", "多云");

        at("杭州市");
        MainActivity again = (MainActivity) launch();
        weather(again, "杭州", "7", "小雨");

        ((TextView) again.findViewById(R.id.todo_temperature_tv)).setText("");
        click(again, R.id.todo_weather_layout);
        weather(again, "杭州", "7", "小雨");
    }

    /** A fix without an address, or none within 10 s, takes the city of the phone number's area. */
    @Test
    public void withoutAnAddressTheCityComesFromThePhoneNumber() {
        at(null);
        MainActivity main = loginMain("18988130012").get();
        weather(main, "深圳", "20", "晴");

        at("none");
        MainActivity again = (MainActivity) launch();
        idle();
        assertEquals("定位中", text(again, R.id.todo_city_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        weather(again, "深圳", "20", "晴");
    }

    /** Current city, a hot city, the letter index, search by pinyin with history; the user's city outlives later fixes. */
    @Test
    public void switchCityFromHotCitiesIndexAndSearch() throws Exception {
        at("上海市");
        MainActivity main = loginMain("18688130013").get();
        weather(main, "上海", "8", "多云");

        click(main, R.id.todo_city_tv);
        ActivityController<SwitchAddressActivity> sw = open(main);
        assertEquals("上海", text(sw.get(), R.id.switch_address_current_city_child_tv));
        View index = sw.get().findViewById(R.id.switch_address_assort_view);
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 8.5f / 27, 0));
        idle();
        ExpandableListView cities = sw.get().findViewById(R.id.switch_address_all_city_elv);
        assertEquals(8, ExpandableListView.getPackedPositionGroup(cities.getExpandableListPosition(cities.getFirstVisiblePosition())));
        tap(sw.get(), "杭州");
        back(sw, main);
        weather(main, "杭州", "7", "小雨");

        click(main, R.id.todo_city_tv);
        ActivityController<SwitchAddressActivity> search = open(main);
        click(search.get(), R.id.layout_search);
        View popup = searchWindow(search.get()).mView;
        ((TextView) popup.findViewById(R.id.et_content)).setText("cheng");
        idle();
        tap(popup, "成都");
        back(search, main);
        weather(main, "成都", "9", "阴");

        click(main, R.id.todo_city_tv);
        ActivityController<SwitchAddressActivity> history = open(main);
        click(history.get(), R.id.layout_search);
        idle();
        assertNotNull(find(searchWindow(history.get()).mView, "成都"));

        MainActivity again = (MainActivity) launch();
        idle();
        weather(again, "成都", "9", "阴");
    }

    private static SearchAddressWindow searchWindow(SwitchAddressActivity a) throws Exception {
        java.lang.reflect.Field f = SwitchAddressActivity.class.getDeclaredField("mSearchWindow");
        f.setAccessible(true);
        return (SearchAddressWindow) f.get(a);
    }

    /** The promotions, newest first; opening one marks it read and opens its page; deleting one. */
    @Test
    public void promotionsOpenAndDelete() {
        MainActivity main = loginMain("18688130014").get();
        ListView list = main.findViewById(R.id.todo_list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        String[] titles = {"年终答谢会报名", "新品培训课", "新客户保障检视"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((AcquisitionBean.Acquisition) list.getAdapter().getItem(i)).title);
        }

        tap(main, "新品培训课");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新品培训课", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://broker.insure-app.example/page/open?id="));
        waitFor(() -> LruCacheHelper.getInstance().get("promotion").matches(".*\"title\":\"新品培训课\"[^}]*\"isRead\":\"1\".*"));

        row(main, "年终答谢会报名").findViewById(R.id.todo_item_delete).performClick();
        idle();
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        idle();
        assertFalse(shows(main, "年终答谢会报名"));
        assertFalse(LruCacheHelper.getInstance().get("promotion").contains("年终答谢会报名"));
    }

    /** A pushed message turns the header icon to unread; the icon opens the messages. */
    @Test
    public void messagesEntryAndUnreadBadge() {
        ActivityController<MainActivity> main = loginMain("18688130015");
        ImageView icon = main.get().findViewById(R.id.header_right_iv);
        assertEquals(R.mipmap.icon_xiaoxi_default, shadowOf(icon.getDrawable()).getCreatedFromResId());

        StandInServer.sendMessage(CacheUtils.getString("current_uid"), "季度考核通知", "本季度考核将于月底进行。", "0");
        push("您有一条新消息", "{\"op\":0}");
        dialog().findViewById(R.id.tv_cancel).performClick();
        main.pause().resume();
        assertEquals(R.mipmap.icon_xiaoxi, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        ActivityController<MessageActivity> messages = open(main.get());
        assertTrue(shows(messages.get(), "季度考核通知"));
    }
}
