package cn.zalsazo.maibaoxian.login;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS code, picture captcha and SMS login. */
public class SmsLoginTest extends AppTest {

    @After
    public void interval() {
        System.clearProperty("standin.smsInterval");
    }

    private static void getCode(LoginActivity login) {
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.tv_getcode);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static void countdownEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void smsCodeIsCheckedSentAndCountedDown() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.et_phone, "1391111000");
        click(login, R.id.tv_getcode);
        assertEquals("手机号码为空或者格式有误，请重新检查", toast());

        type(login, R.id.et_phone, "13911110001");
        getCode(login);
        assertEquals("验证码已发送至该手机，请注意查收", toast());
        assertNotNull(StandInServer.lastSmsCode("13911110001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView button = (TextView) login.findViewById(R.id.tv_getcode);
        assertTrue(button.getText().toString().matches("5\\ds后重新获取"));
        assertTrue(login.findViewById(R.id.et_checkcode).hasFocus());
        countdownEnds();
        assertEquals("获取验证码", button.getText().toString());
        // the server keeps its own 60 s between sends
        getCode(login);
        assertEquals("频繁发送", toast());
    }

    @Test
    public void pictureCaptchaAfterThreeCodesInAnHour() {
        System.setProperty("standin.smsInterval", "0");
        LoginActivity login = (LoginActivity) launch();
        String phone = "13911110002";
        type(login, R.id.et_phone, phone);
        for (int i = 0; i < 3; i++) {
            getCode(login);
            countdownEnds();
        }
        click(login, R.id.tv_getcode);
        waitFor(() -> StandInServer.lastCaptcha(phone) != null && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.pic_verify_code_iv);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.pic_verify_code_et)).setText("");
        dialog.findViewById(R.id.pic_verify_code_ok_tv).performClick();
        assertEquals("图片验证码不能为空", toast());

        String first = StandInServer.lastCaptcha(phone);
        ((TextView) dialog.findViewById(R.id.pic_verify_code_et)).setText(first.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.pic_verify_code_ok_tv).performClick();
        waitFor(() -> "验证码错误".equals(toast()) && StandInServer.lastCaptcha(phone) != null);
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.pic_verify_code_et)).setText(StandInServer.lastCaptcha(phone));
        dialog.findViewById(R.id.pic_verify_code_ok_tv).performClick();
        waitFor(() -> !dialog.isShowing());
        getCode(login);
        assertEquals("验证码已发送至该手机，请注意查收", toast());
    }

    @Test
    public void smsLoginNeedsTheSentCode() {
        LoginActivity login = (LoginActivity) launch();
        String phone = "13911110003";
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_login);
        assertEquals("请输入验证码", toast());
        getCode(login);
        String code = StandInServer.lastSmsCode(phone);
        type(login, R.id.et_checkcode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tv_login);
        waitFor(() -> "短信验证码错误".equals(toast()));
        assertFalse(CacheUtils.getBoolean("last_login_status"));

        // Done on the keyboard logs in as the button does
        type(login, R.id.et_checkcode, code);
        ((TextView) login.findViewById(R.id.et_checkcode)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login);
        assertEquals(1, main.getIntent().getIntExtra("firstLogin", 0));
        assertTrue(login.isFinishing());
        assertEquals(phone, CacheUtils.getString("current_mobile"));
        assertFalse(CacheUtils.getString("current_uid").isEmpty());
        assertTrue(CacheUtils.getBoolean("last_login_status"));
        assertEquals("03_" + CacheUtils.getString("current_uid"), CacheUtils.getString("current_alias"));
    }
}
