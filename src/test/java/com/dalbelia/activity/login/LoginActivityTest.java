/*
 * Tests for the login screen: its form fields show, and Host.login lands where expected for an
 * approved doctor, a doctor without a profile, a wrong password and an invalid phone number. An
 * approved login must also leave the access token, id and state in DataManager's temp data.
 */
package com.dalbelia.activity.login;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.TabHomeActivity;
import com.dalbelia.activity.mine.MineInfoActivity;
import com.dalbelia.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginForm() {
        Host host = new Host();
        LoginActivity login = host.start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.et_name) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_psd) instanceof EditText);
        assertNotNull(Host.find(login.getWindow().getDecorView(), "注册"));
        assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
    }

    @Test
    public void approvedDoctorLandsOnTabHomeWithSession() {
        Host host = new Host();
        Activity next = host.login("13800000001", "123456");
        assertTrue(next instanceof TabHomeActivity);
        DataManager data = DataManager.getInstance(next);
        // The token is only checked to be non-empty; id and state must both be "1" for this seeded
        // doctor.
        assertFalse(data.readTempData("access_token").isEmpty());
        assertEquals("1", data.readTempData("id"));
        assertEquals("1", data.readTempData("state"));
    }

    @Test
    public void doctorWithoutProfileLandsOnMineInfo() {
        Host host = new Host();
        // This seeded number has no profile, so login goes to MineInfoActivity instead of the
        // tabs.
        assertTrue(host.login("13800000003", "123456") instanceof MineInfoActivity);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Host host = new Host();
        Activity login = host.login("13800000001", "bad-password");
        assertTrue(login instanceof LoginActivity);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidPhoneIsRefusedLocally() {
        Host host = new Host();
        // A 5-digit number fails the phone check, which keeps the login screen and toasts its own
        // message.
        Activity login = host.login("12345", "123456");
        assertTrue(login instanceof LoginActivity);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }
}
