package cn.zalsazo.maibaoxian.appcommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.zalsazo.maibaoxian.behavior.BehaviorInfo;

/**
 * Support FragmentActivity under every BaseActivity. Holds what BaseActivity and
 * BaseAppCompatActivity share: the count of started activities that drives the background flag
 * and the use-time record, and the status-bar tint.
 */
public class BrokerFragmentActivity extends FragmentActivity {
    private static int sStartedCount = 0;
    private static long sStartTime = 0;

    /** Returns true when the app comes back from the background with this start. */
    static boolean activityStarted() {
        boolean back = sStartedCount == 0 && BrokerApplication.getApplication() != null
                && BrokerApplication.getApplication().getRunInBackground();
        if (sStartedCount++ == 0) {
            if (BrokerApplication.getApplication() != null) {
                BrokerApplication.getApplication().setRunInBackground(false);
            }
            if (back || sStartTime == 0) {
                sStartTime = System.currentTimeMillis();
            }
        }
        return back;
    }

    /** A stop for a configuration change (the activity comes straight back) is no leaving. */
    static void activityStopped(boolean changingConfigurations) {
        if (sStartedCount > 0 && --sStartedCount == 0 && !changingConfigurations) {
            if (BrokerApplication.getApplication() != null) {
                BrokerApplication.getApplication().setRunInBackground(true);
            }
            if (sStartTime > 0) {
                BehaviorInfo.recordUseTime(sStartTime, System.currentTimeMillis());
            }
            sStartTime = 0;
        }
    }

    /** Starts the use-time window now. */
    static void markAppStartTime() {
        sStartTime = System.currentTimeMillis();
    }

    static void tintStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    static void tintStatusBarResource(Activity activity, int res) {
        Drawable drawable = activity.getResources().getDrawable(res);
        int color = 0;
        if (drawable instanceof ColorDrawable) {
            color = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // the status bar takes the colour at the top centre of the picture
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            color = bitmap.getPixel(bitmap.getWidth() / 2, 0);
        }
        tintStatusBar(activity, color);
    }

    static void enableTint(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
