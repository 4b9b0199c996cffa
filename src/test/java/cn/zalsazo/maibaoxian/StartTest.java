package cn.zalsazo.maibaoxian;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cn.zalsazo.maibaoxian.login.LoginActivity;

import static org.junit.Assert.assertTrue;

/** The start: launches the app from its launcher and saves a picture of the screen reached (target/screen.png). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        idle();
        File file = shot(screen, "screen");
        System.out.println("Screen reached: " + screen.getClass().getName() + " (picture: " + file.getAbsolutePath() + ")");
        assertTrue(screen instanceof LoginActivity);
    }
}
