/*
 * Tests for password reset from the login screen: requestCode opens the reset screen, asks for an
 * SMS code and returns the code the server sent, as read through Host.sms. Tests then type the
 * code and a password and submit. They cover a successful reset followed by logins, the local and
 * server checks that keep the screen open, and a second code request counting down once.
 */
package com.dalbelia.activity.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.TabHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    /** Opens the reset screen from the login form and asks the server for a code for phone; returns the SMS code. */
    private static String requestCode(Host host, String phone) {
        LoginActivity login = host.start(LoginActivity.class);
        host.click(login.findViewById(R.id.tv_forget_psd));
        Activity forget = host.top();
        assertTrue(forget instanceof ForgetActivity);
        type(forget, R.id.et_name, phone);
        // Counting toasts first lets the wait notice the new toast.
        int toasts = ShadowToast.shownToastCount();
        host.click(forget.findViewById(R.id.btn_check));
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return Host.sms(phone);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetPasswordLetsNewOneIn() {
        Host host = new Host();
        String code = requestCode(host, "13800000001");
        Activity forget = host.top();
        type(forget, R.id.et_check, code);
        type(forget, R.id.et_psd, "654321");
        host.click(forget.findViewById(R.id.btn_ok));
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity));

        // The old password now fails with the server's message, and the new one reaches the tabs.
        assertTrue(host.login("13800000001", "123456") instanceof LoginActivity);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.login("13800000001", "654321") instanceof TabHomeActivity);
    }

    @Test
    public void localChecksStopTheReset() {
        Host host = new Host();
        String code = requestCode(host, "13800000002");
        Activity forget = host.top();
        // With no code typed, submitting is refused with the code message.
        type(forget, R.id.et_psd, "654321");
        host.click(forget.findViewById(R.id.btn_ok));
        assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_check, code + "1"); // the server checks the code
        host.click(forget.findViewById(R.id.btn_ok));
        // Three toasts by now: code sent, the empty-code refusal and the server's refusal; the
        // last two share their text, so only the count shows the reply arrived.
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() == 3));
        assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_check, code);
        // Five characters breaks the 6-to-20 length rule.
        type(forget, R.id.et_psd, "12345");
        host.click(forget.findViewById(R.id.btn_ok));
        assertEquals("请输入6-20字母数字的密码", ShadowToast.getTextOfLatestToast());
        // A phone number other than the one the code was sent to is refused with the mismatch
        // message, and the screen stays.
        type(forget, R.id.et_name, "13800000001");
        host.click(forget.findViewById(R.id.btn_ok));
        assertEquals("抱歉！您输入的验证码和当前手机号不匹配", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == forget);
    }

    @Test
    public void codeAskedForAgainCountsDownOnce() {
        Host host = new Host();
        requestCode(host, "13800000001");
        host.back(); // the first countdown runs on
        requestCode(host, "13800000001");
        Button check = host.top().findViewById(R.id.btn_check);
        // After one simulated second the button must read 59, a single step down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", check.getText().toString());
    }
}
