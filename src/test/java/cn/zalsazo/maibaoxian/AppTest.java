package cn.zalsazo.maibaoxian;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.startup.BrokerService;
import cn.zalsazo.maibaoxian.startup.LaunchActivity;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as its host does: from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Requests still in flight belong to this test: none may answer into the next one. */
    @After
    public void stopRequests() {
        RequestQueue queue = BrokerBaseRequest.getRequestQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, runs the services it starts, and follows the splash to the next screen. */
    protected static Activity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(BrokerService.class, service).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(launch);
    }

    /** Starts the activity that the given one asked for last, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the network threads run until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        waitFor(() -> true);
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            ShadowLooper.idleMainLooper();
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
    }

    /** Saves a picture of the activity's window in target/<name>.png (needs @GraphicsMode(NATIVE) on the test class). */
    protected static File shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of a view and of all views inside it, each followed by end. */
    protected static String text(View v, String end) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + end;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i), end));
        }
        return b.toString();
    }

    protected static String text(View v) {
        return text(v, "|");
    }

    /** Logs in from the login screen with the code the server's SMS stand-in "sent"; returns the main screen. */
    protected static MainActivity login(LoginActivity login, String phone) {
        submitLogin(login, phone);
        return next(login);
    }

    /** Asks for a code, types the one the SMS stand-in "sent" and logs in, up to the main screen being asked for. */
    protected static void submitLogin(LoginActivity login, String phone) {
        StandInServer.forgetSms(phone);
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_getcode);
        waitFor(() -> StandInServer.lastSmsCode(phone) != null);
        type(login, R.id.et_checkcode, StandInServer.lastSmsCode(phone));
        click(login, R.id.tv_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}
