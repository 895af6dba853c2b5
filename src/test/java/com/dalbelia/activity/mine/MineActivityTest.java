/*
 * Checks the Mine tab for doctor 1: its header and the counts that load later, and that each entry
 * row opens its screen. It also checks that logout from the profile screen clears the token and
 * leaves a single login screen with the number kept. mineTab is the shared entry point, and it
 * reads the tab's activity through host.current().
 */
package com.dalbelia.activity.mine;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.login.LoginActivity;
import com.dalbelia.activity.medicinebox.MedicineBoxShowActivity;
import com.dalbelia.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    private static Activity mineTab(Host host) {
        // login returns the home tabs activity; the Mine tab is then selected by its radio button.
        Activity home = host.login("13800000001", "123456");
        host.click(home.findViewById(R.id.rbMine));
        assertTrue(host.current() instanceof MineActivity);
        return host.current();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsDoctorUnreadCountAndBalance() {
        Host host = new Host();
        Activity mine = mineTab(host);
        assertEquals("张明", text(mine, R.id.tv_name));
        assertEquals("13800000001", text(mine, R.id.tvPhone));
        // The unread count and balance arrive later, so both are awaited in one condition. The
        // balance shows two decimals and a "元" suffix.
        assertTrue(host.waitFor(() -> "2".equals(text(mine, R.id.tvMessageCount))
                && "150.00元".equals(text(mine, R.id.tvMoneyCount))));
    }

    @Test
    public void entriesOpenTheirScreens() {
        Host host = new Host();
        Activity mine = mineTab(host);
        // rows and screens are parallel arrays: tapping rows[i] must open screens[i].
        int[] rows = {R.id.llMineInfo, R.id.llMessage, R.id.llAccount, R.id.llFMa, R.id.llArticle, R.id.llFeedBack,
                R.id.llAboutUs};
        Class<?>[] screens = {MineInfoActivity.class, MessageActivity.class, AccountActivity.class,
                MedicineBoxShowActivity.class, ArticleActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.click(mine.findViewById(rows[i]));
            assertEquals(screens[i], host.top().getClass());
            // Index 3 is the medicine-box row, which must pass state 1. The default 0 makes a
            // missing extra fail the check.
            if (i == 3) assertEquals(1, host.top().getIntent().getIntExtra("state", 0));
            // Every screen but the last is backed out of, so the loop ends with the About screen
            // on top.
            if (i < rows.length - 1) host.back();
        }
        Activity about = host.top();
        assertEquals("Dalbelia", text(about, R.id.app_name));
        assertEquals("V1.0", text(about, R.id.app_version));
    }

    @Test
    public void logoutClearsSessionAndShowsLoginForm() {
        Host host = new Host();
        Activity mine = mineTab(host);
        host.click(mine.findViewById(R.id.llMineInfo));
        Activity info = host.top();
        host.click(info.findViewById(R.id.nav_right));
        host.click(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity));
        // The login screen must be the only activity left on the stack.
        assertEquals(1, host.size());
        DataManager data = DataManager.getInstance(info);
        // The access token is blanked to an empty string, while the phone number stays in the
        // login form.
        assertEquals("", data.readTempData("access_token"));
        assertEquals("13800000001", ((EditText) host.top().findViewById(R.id.et_name)).getText().toString());
    }
}
