package cn.zalsazo.maibaoxian.consumer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.consumer.CustomerManager;
import cn.zalsazo.maibaoxian.main.consumer.add.AddConsumerActivity;
import cn.zalsazo.maibaoxian.main.consumer.consumerlist.ConsumerFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers-tab helpers: a phone the seed does not know logs in as a new agent whose only customer is the sample. */
public abstract class CustomerTestBase extends AppTest {

    @Before
    public void device() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        DeviceHost.install();
    }

    /** Logs in and opens the customers tab once its list has been fetched. */
    static MainActivity customersTab(String phone) {
        MainActivity main = login((LoginActivity) launch(), phone);
        idle();
        main.findViewById(R.id.main_bottom_consumer_rb).performClick();
        waitFor(() -> CustomerManager.getInstance().getUpdateTime() > 0);
        idle();
        return main;
    }

    static ConsumerFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConsumerFragment) {
                return (ConsumerFragment) f;
            }
        }
        throw new AssertionError("no customers tab");
    }

    /** The text of each list row as drawn: a letter header, or "name|sex|policies|family" (sex: the info before its age). */
    static List<String> rows(View root) {
        ListView list = (ListView) root.findViewById(R.id.consumer_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView letter = (TextView) row.findViewById(R.id.consumer_item_letter_tv);
            rows.add(letter != null ? letter.getText().toString() : text(row, R.id.consumer_item_name_tv) + "|"
                    + text(row, R.id.consumer_item_info_tv).replaceAll(" \\. \\d+岁 *", "") + "|" + text(row, R.id.consumer_item_policy) + "|"
                    + text(row, R.id.consumer_item_family_member));
        }
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row of the named customer. */
    static void open(View root, String name) {
        ListView list = (ListView) root.findViewById(R.id.consumer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View name_ = row.findViewById(R.id.consumer_item_name_tv);
            if (name_ != null && name.equals(((TextView) name_).getText().toString())) {
                assertTrue(row.findViewById(R.id.detail_layout).performClick());
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens 添加客户 from the tab's header, fills name and phone and submits; returns the add screen. */
    static AddConsumerActivity add(MainActivity main, String name, String phone) {
        assertTrue(fragment(main).findViewById(R.id.header_right_text).performClick());
        AddConsumerActivity add = next(main);
        type(add, R.id.consumer_name_et, name);
        type(add, R.id.consumer_phone_et, phone);
        ShadowToast.reset();
        click(add, R.id.tv_ok);
        waitFor(() -> toast() != null);
        idle();
        return add;
    }

    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View popup(int id) {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView().findViewById(id);
    }

    /** Answers the contact picker the activity opened with the given contact. */
    static void pickContact(Activity a, String name, String... numbers) {
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceHost.contact(name, numbers)));
    }

    /** Answers the camera the activity opened: writes a picture to the output it was given; returns the file. */
    static String camera(Activity a, int colour) throws Exception {
        Intent capture = shadowOf(a).getNextStartedActivity();
        String path = DeviceHost.path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture(path, colour);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return path;
    }

    /** Answers the gallery the activity opened with a new picture; returns its file. */
    static String gallery(Activity a, int colour) throws Exception {
        Intent pick = shadowOf(a).getNextStartedActivity();
        String path = new File(a.getCacheDir(), "gallery" + colour + ".jpg").getPath();
        picture(path, colour);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceHost.media(path)));
        return path;
    }

    static void picture(String path, int colour) throws Exception {
        Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Takes the network away (null) or gives it back; returns the one there was. */
    static NetworkInfo network(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return was;
    }

    /** Drags a view by dy pixels. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        // lets a wheel settle on an item
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Pulls the list down. The pull starts the spinner; the spinner's animation, whose end calls the
     * refresh listener, does not run under Robolectric, so the listener is called as that end would.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        drag(layout, 800);
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
