/*
 * Tests the drawer home against the server's seeded data for doctor 1. startFromPush logs in and
 * then starts the home from the application context, as a push does. The tests check four things:
 * the question list and the drawer's account details, a failed refresh, a recreated home that
 * opens pushed messages only once, and a push type that opens messages above the home. Polling
 * goes through host.waitFor because network answers arrive on other threads.
 */
package com.dalbelia.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.medicinebox.MedicineBoxShowActivity;
import com.dalbelia.activity.mine.MessageActivity;
import com.dalbelia.bean.QuestionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerActivityTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own Host and a freshly
     * reset server.
     */
    private final Host host = new Host();

    /** Logs in as doctor 1, then opens the drawer home as the push service does, from the application. */
    private void startFromPush(String pushTypeId) {
        host.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, HomeDrawerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pushTypeId != null) push.putExtra("push_type_id", pushTypeId);
        app.startActivity(push);
        host.settle();
    }

    @Test
    public void listsOpenQuestionsAndDrawerEntryOpensItsScreen() {
        startFromPush(null);
        HomeDrawerActivity home = (HomeDrawerActivity) host.top();
        ListView list = home.findViewById(R.id.data_listview);
        // Waits for ten questions; questions() unwraps the header adapter so that header and
        // footer rows are not counted.
        assertTrue(host.waitFor(() -> questions(list).getCount() == 10));
        assertEquals("1004", ((QuestionModel) questions(list).getItem(0)).getQuestionId());

        DrawerLayout drawer = home.findViewById(R.id.drawer_frame);
        host.click(home.findViewById(R.id.nav_left));
        // drawn() returns true every time; it is in the condition so that each poll draws a frame
        // and moves the drawer's slide forward.
        assertTrue(host.waitFor(() -> drawn(drawer) && drawer.isDrawerOpen(Gravity.START)));
        TextView phone = home.findViewById(R.id.tv_phone);
        TextView unread = home.findViewById(R.id.tv_notify_count);
        TextView money = home.findViewById(R.id.tv_account_money);
        // The unread count and the balance come from network answers, so they are polled. The
        // phone is checked after both have arrived.
        assertTrue(host.waitFor(() -> "2".equals(unread.getText().toString())
                && "150.00".equals(money.getText().toString())));
        assertEquals("13800000001", phone.getText().toString());

        host.click(home.findViewById(R.id.drawer_medicine_box));
        // Host.click settles, so the started screen is already on the Host's stack when this line
        // runs.
        assertTrue(host.top() instanceof MedicineBoxShowActivity);
        assertTrue(host.waitFor(() -> drawn(drawer) && !drawer.isDrawerOpen(Gravity.START)));
    }

    /** Draws the screen, as the display would each frame: the drawer slides only while it is drawn. */
    private static boolean drawn(DrawerLayout drawer) {
        drawer.getRootView().draw(new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static ListAdapter questions(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with header or footer views wraps its adapter, and getItem(0) on the wrapper
        // would return a header instead of the first question.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void failedRefreshShowsTheRefreshButtonAgain() {
        startFromPush(null);
        HomeDrawerActivity home = (HomeDrawerActivity) host.top();
        ListView list = home.findViewById(R.id.data_listview);
        assertTrue(host.waitFor(() -> questions(list).getCount() == 10));
        // From here on the server answers the list path with 500, until the next Host resets it.
        Host.fail("/api/context/doctorQuestionList.api");
        View refresh = Host.find(home.getWindow().getDecorView(), "刷新");
        // The refreshing indicator is checked at once, before any settle could hand back the
        // failure.
        refresh.performClick(); // no settle: the failure may already have come back
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_refreshing).getVisibility());
        // The refresh view shows again only after the failed answer has been handled.
        assertTrue(host.waitFor(() -> refresh.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, home.findViewById(R.id.nav_refreshing).getVisibility());
        assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedHomeOpensPushedMessagesOnce() {
        host.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, HomeDrawerActivity.class).putExtra("push_type_id", "2");
        // Built outside the Host, so the Host's stack does not handle what it starts. Those starts
        // are recorded on the application and drained by the loop below. Recreating reruns
        // onCreate with the same push Intent.
        Robolectric.buildActivity(HomeDrawerActivity.class, push).setup().recreate(); // e.g. the screen turns
        int messages = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MessageActivity.class.getName())) messages++;
        }
        // Exactly one MessageActivity start across the first creation and the recreation.
        assertEquals(1, messages);
    }

    @Test
    public void pushTypeIdOpensMessagesAboveHome() {
        startFromPush("2");
        // Push type "2" leaves MessageActivity on top with the rb_systom button checked.
        assertTrue(host.top() instanceof MessageActivity);
        assertTrue(((RadioButton) host.top().findViewById(R.id.rb_systom)).isChecked());
        // Back finishes the messages screen; settle removes it and resumes the home below.
        host.back();
        assertTrue(host.top() instanceof HomeDrawerActivity);
        assertFalse(host.top().isFinishing());
    }
}
