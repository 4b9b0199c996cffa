package cn.zalsazo.maibaoxian.main.mine;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.consumer.DeviceHost;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Mine-area helpers: an agent logged in on the mine tab, the cached profile, and the device hosts
 * the screens use (media store, camera, gallery) answered through activity results.
 */
abstract class MineCase extends AppTest {

    @Before
    public void hosts() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceHost.install();
    }

    /** Logs the agent with this phone in (a new phone is a new agent) and opens the mine tab. */
    static MainActivity mine(String phone) {
        MainActivity main = login((LoginActivity) launch(), phone);
        idle();
        main.findViewById(R.id.main_bottom_my_rb).performClick();
        idle();
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A field of the cached login_info data. */
    static String cached(String key) throws Exception {
        return new JSONObject(LruCacheHelper.getInstance().get("login_info")).getJSONObject("data").optString(key);
    }

    /** The user comes back to the activity from a screen above it. */
    static void resume(Activity a) {
        Instrumentation i = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnResume(a);
        idle();
    }

    /** Taps an item of the picture window (take/choose photo). */
    static void pictureWindow(int item) {
        PopupWindow pw = shadowOf(app()).getLatestPopupWindow();
        pw.getContentView().findViewById(item).performClick();
    }

    /** Taps a view of the dialog shown last. */
    static void dialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    static String picture(String path) throws IOException {
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return path;
    }

    /** The camera the activity started takes a picture into its EXTRA_OUTPUT file. */
    static void camera(Activity a) throws IOException {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(DeviceHost.path(out));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
    }

    /** The user backs out of the camera or gallery the activity started. */
    static void cancel(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
    }

    /** The gallery the activity started hands back a media item; file null for one with no file. */
    static void gallery(Activity a, String file) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(DeviceHost.media(file)));
    }

    /** Runs the activity the given one started for result and returns it. */
    static <T extends Activity> T child(Activity parent) {
        return next(parent);
    }

    /** Hands the result the finished child set back to the activity that started it. */
    static void back(Activity parent, Activity child) {
        ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
