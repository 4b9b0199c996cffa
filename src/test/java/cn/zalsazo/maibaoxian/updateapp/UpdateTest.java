package cn.zalsazo.maibaoxian.updateapp;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.login.LoginActivity;
import cn.zalsazo.maibaoxian.main.MainActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** A newer release is offered on the main screen, downloaded and handed to the package installer. */
public class UpdateTest extends AppTest {

    /** The next tests see the seed's release again, the installed version. */
    @After
    public void unpublish() {
        StandInServer.release("1.0.0", "首个版本", new byte[0]);
    }

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "PK newer release".getBytes("UTF-8");
        StandInServer.release("9.0.0", "修复若干问题", apk);
        MainActivity main = login((LoginActivity) launch(), "13800000000");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.broker_dialog_ok_tv) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) prompt.findViewById(R.id.broker_dialog_title_tv)).getText().toString());
        assertEquals("修复若干问题", ((TextView) prompt.findViewById(R.id.broker_dialog_msg_tv)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        prompt.findViewById(R.id.broker_dialog_ok_tv).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            byte[] got = new byte[apk.length];
            assertEquals(apk.length, in.read(got));
            assertArrayEquals(apk, got);
        }
        assertEquals(apk.length, new File(main.getCacheDir(), "apk/update.apk").length());
    }
}
