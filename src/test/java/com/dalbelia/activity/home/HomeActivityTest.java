/*
 * Robolectric tests that drive the doctor app's Home tab through Host: they log a doctor in by
 * phone, find Home feed rows by their visible text, tap them, and check the top activity, toasts
 * and dialogs. Server-side changes, such as another doctor claiming a question or a failing
 * endpoint, are made through Host's static calls between UI steps. So each test runs in the order
 * login, wait for the feed, act, then wait for the result. The private helpers feed, row, pullDown
 * and claimElsewhere are shared by the tests, and row scrolls the list so rows beyond the screen
 * get bound before searching.
 */
package com.dalbelia.activity.home;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.TabHomeActivity;
import com.dalbelia.activity.mine.MineActivity;
import com.dalbelia.activity.record.RecordActivity;
import com.dalbelia.activity.typical.TypicalActivity;
import com.dalbelia.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Titles of seeded questions as the feed shows them; each constant's digits are the questionId
     * that tests expect in intents, such as Q1001 with "1001" and Q1006 with "1006".
     */
    private static final String Q1001 = "#发热#(小明,男,3岁)", Q1002 = "#咳嗽#(乐乐,女,2岁)",
            Q1003 = "#皮疹#(豆豆,男,8个月)", Q1004 = "#腹泻#(果果,女,1岁)", Q1006 = "#发热#(朵朵,女,4岁)";

    @Test
    public void tabsShowTheirScreens() {
        Host host = new Host();
        TabHomeActivity tabs = (TabHomeActivity) host.login("13800000001", "123456");
        Activity home = host.current();
        assertTrue(home instanceof HomeActivity);
        // screens and buttons are parallel arrays read with the same index, so their orders must
        // match.
        Class<?>[] screens = {RecordActivity.class, TypicalActivity.class, MineActivity.class};
        int[] buttons = {R.id.rbRecord, R.id.rbConsult, R.id.rbMine};
        for (int i = 0; i < buttons.length; i++) {
            host.click(tabs.findViewById(buttons[i]));
            assertTrue(screens[i].isInstance(host.current()));
            // The tab's screen must be the decor view placed as the first child of content_frame,
            // not just the current activity.
            assertSame(host.current().getWindow().getDecorView(),
                    ((ViewGroup) tabs.findViewById(R.id.content_frame)).getChildAt(0));
        }
        host.click(tabs.findViewById(R.id.rbHome));
        // Going back to the Home tab must bring back the same HomeActivity instance, not a new
        // one.
        assertSame(home, host.current());
    }

    @Test
    public void homeTabSurvivesAFrameBeforeItsFeedReturns() {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1006);
        row(host, list, Q1006).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof QuestionDetailActivity));
        host.back(); // Home resumes: it clears its rows and asks again
        host.draw(); // the next frame
        assertTrue(host.waitFor(() -> row(host, list, Q1001) != null && row(host, list, Q1006) != null));
    }

    @Test
    public void feedListsOpenQuestionsAndClaimOpensDetail() {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1001);
        // feed already waited for Q1001; the other three titles are each looked up with a full
        // scroll pass through row.
        for (String title : new String[] {Q1004, Q1003, Q1002}) assertNotNull(row(host, list, title));
        // Q1004's row must carry the two-line label asserted here instead of only the plain claim
        // text.
        assertNotNull(Host.find(row(host, list, Q1004), "指定\n请诊"));
        assertNull(row(host, list, "#呕吐#(贝贝,女,3岁)")); // held by doctor 2
        // Tapping the claim text in Q1001's row must give the success toast and open the detail
        // with questionId "1001" and isRush true.
        host.click(Host.find(row(host, list, Q1001), "请诊"));
        assertTrue(host.waitFor(() -> host.top() instanceof QuestionDetailActivity));
        assertEquals("抢答成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", host.top().getIntent().getStringExtra("questionId"));
        assertTrue(host.top().getIntent().getBooleanExtra("isRush", false));
        // the server holds it for doctor 1: doctor 2 no longer sees it
        ListView other = feed(host, "13800000002", Q1002);
        // Logging the second doctor in on the same host shows Q1002 but not Q1001, because the
        // claim is held on the server.
        assertNull(row(host, other, Q1001));
    }

    @Test
    public void questionClaimedElsewhereShowsDialogAndRefreshes() throws Exception {
        Host host = new Host();
        ListView list = feed(host, "13800000002", Q1001);
        claimElsewhere("13800000001", "1001");
        host.click(Host.find(row(host, list, Q1001), "请诊"));
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && Host.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "抱歉！该问题已经被抢答！！！") != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        host.click(Host.find(dialog, "刷新最新问题"));
        // The dialog's refresh button reloads the feed: Q1001 drops out and Q1002 stays.
        assertTrue(host.waitFor(() -> row(host, list, Q1001) == null));
        assertNotNull(row(host, list, Q1002));
    }

    @Test
    public void refreshButtonReloadsFeed() throws Exception {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1003);
        Activity home = host.current();
        claimElsewhere("13800000002", "1003");
        // The refresh control is found by its text anywhere in the window, not by id.
        View refresh = Host.find(home.getWindow().getDecorView(), "刷新");
        refresh.performClick();
        // Checked right after the click, before the reply is handled, so the spinner
        // nav_refreshing must be visible; after the reload it must be gone again and the refresh
        // control visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_refreshing).getVisibility());
        assertTrue(host.waitFor(() -> row(host, list, Q1003) == null));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_refreshing).getVisibility());
    }

    @Test
    public void unapprovedStateIsRefusedUntilPullToRefreshFetchesApproval() {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1002);
        DataManager data = DataManager.getInstance(host.current());
        // Local state is set to "2" while the server holds "1", so the first claim is refused from
        // the stored value alone.
        data.saveTempData("state", "2"); // saved while under review; the server has approved since
        host.click(Host.find(row(host, list, Q1002), "请诊"));
        assertEquals("抱歉！您的账号还未通过审核！", ShadowToast.getTextOfLatestToast());
        // Pauses so that any screen the refused tap might start would be on top; the tabs must
        // still be.
        host.pause(300);
        assertTrue(host.top() instanceof TabHomeActivity);
        pullDown(host, list);
        // Only the pull-to-refresh brings the server's "1" into temp data, after which the same
        // claim opens the detail.
        assertTrue(host.waitFor(() -> "1".equals(data.readTempData("state"))));
        host.click(Host.find(row(host, list, Q1002), "请诊"));
        assertTrue(host.waitFor(() -> host.top() instanceof QuestionDetailActivity));
    }

    @Test
    public void answeredRowOpensItsDetail() {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1006);
        View answered = row(host, list, Q1006);
        // An answered row shows ivAlready and has no claim text, so the row itself is the click
        // target, and the detail gets isAnswer true.
        assertEquals(View.VISIBLE, answered.findViewById(R.id.ivAlready).getVisibility());
        assertNull(Host.find(answered, "请诊"));
        answered.performClick(); // the row takes the touch itself
        assertTrue(host.waitFor(() -> host.top() instanceof QuestionDetailActivity));
        assertEquals("1006", host.top().getIntent().getStringExtra("questionId"));
        assertTrue(host.top().getIntent().getBooleanExtra("isAnswer", false));
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1004);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(10, rows.getWrappedAdapter().getCount()); // the first page of doctor 1's 11 questions
        // The footer with the load-more text is a list child too, so row finds it; its click
        // fetches the next page, which adds exactly the 11th question.
        row(host, list, "查看更多").performClick();
        assertTrue(host.waitFor(() -> rows.getWrappedAdapter().getCount() == 11));
        assertNotNull(row(host, list, "#多汗#(壮壮,男,1岁)"));
        assertNull(row(host, list, "查看更多")); // the last page: no more to load
    }

    @Test
    public void bannersTurnEveryFiveSecondsAndOpenTheirUrl() {
        Host host = new Host();
        host.login("13800000001", "123456");
        Activity home = host.current();
        ViewPager pager = home.findViewById(R.id.book_viewpager);
        assertTrue(host.waitFor(() -> served(home.findViewById(R.id.llAdvOne))));
        // Idles the main looper by simulated time: 10 s must leave the pager on item 1, and a
        // further 5 s on item 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(host.waitFor(() -> served(home.findViewById(R.id.llAdvThree))));
        // The third banner, once its image is served, opens AdvDetailActivity, whose WebView must
        // have last loaded that banner's url.
        host.click(home.findViewById(R.id.llAdvThree));
        assertTrue(host.top() instanceof AdvDetailActivity);
        assertEquals("http://www.service.example/adv/3.html",
                shadowOf((WebView) host.top().findViewById(R.id.wvHtml)).getLastLoadedUrl());
    }

    @Test
    public void failedRefreshAndLoadMoreCanBeTriedAgain() {
        Host host = new Host();
        ListView list = feed(host, "13800000001", Q1004);
        Activity home = host.current();
        // From here the feed endpoint fails, both for the refresh and for the load-more that
        // follow.
        Host.fail("/api/context/doctorQuestionList.api");
        View refresh = Host.find(home.getWindow().getDecorView(), "刷新");
        refresh.performClick();
        // A failed refresh must still restore the refresh control, hide the spinner and toast the
        // connection error.
        assertTrue(host.waitFor(() -> refresh.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, home.findViewById(R.id.nav_refreshing).getVisibility());
        assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Counting toasts before the load-more tap lets the wait see a new toast even when its
        // text equals the last one.
        int toasts = ShadowToast.shownToastCount();
        row(host, list, "查看更多").performClick();
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertNotNull(row(host, list, "查看更多")); // the footer offers it again, not a spinner
    }

    @Test
    public void bannersStopTurningWhenHomeCloses() {
        Host host = new Host();
        host.login("13800000001", "123456");
        // advHandler is read by reflection; hasMessages(0) looks for pending messages with what 0,
        // which this test expects while Home is open and gone once the tabs finish and the looper
        // settles.
        Handler turner = ReflectionHelpers.getField(host.current(), "advHandler");
        assertTrue(turner.hasMessages(0));
        host.top().finish(); // the tabs close, Home with them
        host.settle();
        assertFalse(turner.hasMessages(0));
    }

    /** The banner shows the server's image (the seeded ones are 8 px wide), not a placeholder. */
    private static boolean served(ImageView banner) {
        // The instanceof check guards the casts and the null check guards getWidth; a placeholder
        // bitmap of any width other than 8 fails.
        return banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 8;
    }

    /** Logs the doctor in and returns the Home feed once it shows that question. */
    private static ListView feed(Host host, String phone, String title) {
        host.login(phone, "123456");
        ListView list = host.current().findViewById(R.id.data_listview);
        // Fails the test, rather than returning, if the title never appears.
        assertTrue(host.waitFor(() -> row(host, list, title) != null));
        return list;
    }

    /** The list row showing that text, scrolling the list to it; null when no row shows it. */
    private static View row(Host host, ListView list, String text) {
        // Selecting each position and settling makes the ListView create the rows near that
        // position, since it only holds views for what is on screen; the loop returns the first
        // match.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            host.settle();
            View found = Host.find(list, text);
            if (found != null) {
                while (found.getParent() != list) found = (View) found.getParent();
                // Host.find may return a nested text view, so parents are climbed until the direct
                // child of list, which is the row that tests click or search.
                return found;
            }
        }
        return null;
    }

    /** Drags the list down from its top and lets go. */
    private static void pullDown(Host host, ListView list) {
        // The drag must start with the list showing its first row.
        list.setSelection(0);
        host.settle();
        long t = SystemClock.uptimeMillis();
        // All events share down time t; the moves step y by 30 from 30 to 600 (20 moves) at event
        // time t+y, and the up comes at t+700 with y 600, a 590 px drag down from y 10.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
        host.settle();
    }

    /** Another phone: the doctor logs in there and claims the question. */
    private static void claimElsewhere(String phone, String questionId) throws Exception {
        // Logs in over HTTP with loginType 1 and takes result.accessToken.accessToken from the
        // JSON reply; the token is URL-encoded because it goes into a form body.
        String token = JSON.parseObject(Host.post("https://www.service.example/api/login.api",
                "username=" + phone + "&password=123456&loginType=1"))
                .getJSONObject("result").getJSONObject("accessToken").getString("accessToken");
        // The claim reply must report state 1, so a test fails here rather than later in the UI if
        // the question was not actually taken.
        assertEquals(1, JSON.parseObject(Host.post("https://www.service.example/api/context/responder.api",
                "accessToken=" + URLEncoder.encode(token, "UTF-8") + "&questionId=" + questionId)).getIntValue("state"));
    }
}
