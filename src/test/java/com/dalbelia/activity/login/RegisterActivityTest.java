/*
 * Drives registration end to end through the Host harness under Robolectric. The first test
 * registers a new number and checks the code button's countdown. It then enters the code that
 * Host.sms gives for that number, submits, and logs in with the new password. The second test
 * shows that an already registered number gets no code, so the register step rejects the empty
 * code field. Each test builds its own Host, so no screen stack is shared between them.
 */
package com.dalbelia.activity.login;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.mine.MineInfoActivity;
import com.dalbelia.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void newPhoneRegistersAndLogsInToProfile() {
        Host host = new Host();
        LoginActivity login = host.start(LoginActivity.class);
        // The register button is located by its shown label "注册" in the login window's decor view
        // rather than by an id.
        host.click(Host.find(login.getWindow().getDecorView(), "注册"));
        Activity register = host.top();
        assertTrue(register instanceof RegisterActivity);
        ((EditText) register.findViewById(R.id.et_name)).setText("13900000009");
        Button check = register.findViewById(R.id.btn_check);
        host.click(check);
        // the code the server sends to the phone; the countdown runs on the main looper
        assertTrue(host.waitFor(() -> "59".contentEquals(check.getText())));
        // The button is asserted disabled while the countdown text is shown.
        assertFalse(check.isEnabled());
        ((EditText) register.findViewById(R.id.et_check)).setText(Host.sms("13900000009"));
        ((EditText) register.findViewById(R.id.et_psd)).setText("abc123");
        host.click(register.findViewById(R.id.btn_register));
        // A successful registration must come back to the very same login instance, not a new one,
        // with the number prefilled.
        assertTrue(host.waitFor(() -> host.top() == login));
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.et_name)).getText().toString());

        // Logs in through the same Host with the password just chosen.
        Activity next = host.login("13900000009", "abc123");
        assertTrue(next instanceof MineInfoActivity);
        // Landing on MineInfoActivity is asserted together with a temp "state" value of "0" in
        // DataManager.
        assertEquals("0", DataManager.getInstance(next).readTempData("state"));
    }

    @Test
    public void registeredPhoneGetsNoCode() {
        Host host = new Host();
        RegisterActivity register = host.start(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_name)).setText("13800000001");
        host.click(register.findViewById(R.id.btn_check));
        assertTrue(host.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) register.findViewById(R.id.et_psd)).setText("abc123");
        host.click(register.findViewById(R.id.btn_register));
        // No code was sent and none was typed, so the code check fails at once; no waitFor is
        // needed for this toast.
        assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());
    }
}
