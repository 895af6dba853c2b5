package com.dalbelia.activity.login;

import android.widget.Button;
import android.widget.EditText;

import com.dalbelia.Host;
import com.dalbelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
