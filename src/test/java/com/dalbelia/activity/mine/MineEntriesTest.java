/*
 * Covers the Mine tab's entries for doctor 1 through the Host harness. These are withdrawals and
 * bank cards under the account screen, the message tabs, and article listing, search, sharing and
 * covers. Feedback is covered too. open logs in, selects the Mine tab and taps one entry.
 * openAccount additionally waits until the seeded balance shows. List rows are read through row,
 * which scrolls to a position and lets layout settle, so titles can walk a whole list including
 * rows off screen. Several tests fail an endpoint with Host.fail or pause, then check that the
 * screen stayed put.
 */
package com.dalbelia.activity.mine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's entries for doctor 1: the account and withdrawals, messages, articles and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineEntriesTest {

    private static Activity open(Host host, int entry) {
        Activity tabs = host.login("13800000001", "123456");
        host.click(tabs.findViewById(R.id.rbMine));
        host.click(host.current().findViewById(entry));
        return host.top();
    }

    private static AccountActivity openAccount(Host host) {
        AccountActivity account = (AccountActivity) open(host, R.id.llAccount);
        // The balance loads after the screen opens; waiting for ￥150.00 makes the later amount
        // checks run against a known balance.
        assertTrue(host.waitFor(() -> text(account.findViewById(R.id.tv_account_limit)).equals("￥150.00")));
        return account;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks an item of the action sheet shown last. */
    private static void choose(Host host, String item) {
        // The item is found by its label in the latest dialog, so the sheet must already be
        // showing.
        host.click(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
    }

    /** The row shown for that list position, scrolled to. */
    private static View row(Host host, ListView list, int position) {
        // setSelection scrolls the position into view, and settle lets layout run so the child
        // exists.
        list.setSelection(position);
        host.settle();
        // Children are indexed from the first visible position: position 5 with first visible 3 is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> titles(Host host, ListView list) {
        List<String> titles = new ArrayList<>();
        // Header and footer are skipped: with one of each and two items, the count is 4 and the
        // loop reads positions 1 and 2.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(text(row(host, list, i).findViewById(R.id.tv_title)));
        }
        return titles;
    }

    /**
     * Fills in a card for the same holder name and ID number; the bank is picked by label from an
     * action sheet.
     */
    private static void addCard(Host host, AddBankActivity add, String bank, String number) {
        host.click(add.findViewById(R.id.ll_card_bank));
        choose(host, bank);
        type(add, R.id.et_card_number, number);
        type(add, R.id.et_card_name, "张明");
        type(add, R.id.et_card_person_number, "110101198001010010");
        host.click(add.findViewById(R.id.btn_add_bank));
    }

    @Test
    public void addedBankCardTakesPartOfTheBalance() {
        Host host = new Host();
        AccountActivity account = openAccount(host);
        host.click(account.findViewById(R.id.btn_gain_money));
        GainMoneyActivity gain = (GainMoneyActivity) host.top();
        host.click(gain.findViewById(R.id.ll_select_bank));
        SelectBankActivity select = (SelectBankActivity) host.top();
        ListView banks = select.findViewById(R.id.data_listview);
        // Two cards are already seeded before one is added.
        assertTrue(host.waitFor(() -> banks.getCount() == 2));
        host.click(select.findViewById(R.id.btn_add_bank));
        addCard(host, (AddBankActivity) host.top(), "中国建设银行", "6217000012345678907");
        // After adding, the select screen must be back on top with three cards; the new one is
        // last, at position 2.
        assertTrue(host.waitFor(() -> host.top() == select && banks.getCount() == 3));
        View card = row(host, banks, 2);
        assertEquals("中国建设银行", text(card.findViewById(R.id.tv_bank_name)));
        // Choosing a card returns to the same withdrawal screen.
        host.click(card);
        assertTrue(host.top() == gain);
        // The card is shown by its last three digits: a number ending 907 gives "尾号907".
        assertEquals("尾号907 储蓄卡", text(gain.findViewById(R.id.tv_bank_information)));
        type(gain, R.id.et_account_limit, "30.5");
        host.click(gain.findViewById(R.id.btn_ok));
        // 150.00 minus 30.5 gives 119.50, and the account screen shows the new balance after the
        // withdrawal.
        assertTrue(host.waitFor(() -> host.top() == account
                && text(account.findViewById(R.id.tv_account_limit)).equals("￥119.50")));
        ListView log = account.findViewById(R.id.data_listview);
        // The new withdrawal is the first of the 3 log rows. It shows the amount with two decimals
        // and the balance left.
        assertEquals(3, log.getCount());
        assertEquals("提现-￥30.50", text(row(host, log, 0).findViewById(R.id.tv_current_money)));
        assertEquals("余额:119.50", text(row(host, log, 0).findViewById(R.id.tv_money)));
    }

    @Test
    public void amountAboveBalanceAndBadAccountNumbersAreRefused() {
        Host host = new Host();
        host.click(openAccount(host).findViewById(R.id.btn_gain_money));
        GainMoneyActivity gain = (GainMoneyActivity) host.top();
        // This label shows the balance as 150.0, while the account screen shows ￥150.00.
        assertEquals("可提现余额：150.0元", text(gain.findViewById(R.id.tv_account_limit)));
        // One cent over the balance.
        type(gain, R.id.et_account_limit, "150.01");
        host.click(gain.findViewById(R.id.btn_ok));
        assertEquals("提现金额大于当前余额", ShadowToast.getTextOfLatestToast());

        host.click(gain.findViewById(R.id.ll_select_bank));
        host.click(host.top().findViewById(R.id.btn_add_bank));
        AddBankActivity add = (AddBankActivity) host.top();
        // A value made of letters draws the account-format refusal, not the bank-card one.
        type(add, R.id.et_card_number, "zhangming");
        host.click(add.findViewById(R.id.btn_add_bank));
        assertEquals("请输入正确的支付宝账号", ShadowToast.getTextOfLatestToast());
        // Same length as the card accepted in the first test but ending 901, and this number is
        // refused.
        addCard(host, add, "中国工商银行", "6217000012345678901");
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        // After the pause the add screen must still be on top, so no card was saved.
        host.pause(300);
        assertTrue(host.top() == add);
    }

    @Test
    public void messagesListSeededNoticesAndAQuestionNoticeOpensItsQuestion() {
        Host host = new Host();
        MessageActivity messages = (MessageActivity) open(host, R.id.llMessage);
        ListView list = messages.findViewById(R.id.data_listview);
        assertTrue(host.waitFor(() -> list.getCount() == 4)); // header, 2 notices, footer
        // Position 1 is the first notice, just after the header.
        assertEquals("朵朵爸爸查看了您的解答", text(row(host, list, 1).findViewById(R.id.tv_description)));
        assertEquals("2024-05-25 17:00:00", text(row(host, list, 1).findViewById(R.id.tv_time)));

        host.click(messages.findViewById(R.id.rb_systom));
        // Both the count and the titles are awaited, so rows left from the previous tab cannot
        // satisfy the check.
        assertTrue(host.waitFor(() -> list.getCount() == 4 && titles(host, list).equals(List.of("系统通知", "系统通知"))));
        assertEquals("您的资料已审核通过", text(row(host, list, 1).findViewById(R.id.tv_description)));

        host.click(messages.findViewById(R.id.rb_question));
        assertTrue(host.waitFor(() -> list.getCount() == 4 && titles(host, list).get(0).equals("问题有新回复")));
        // Position 2 is the second question notice; tapping it opens the question with id 1005 and
        // isAnswer true.
        host.click(row(host, list, 2));
        assertTrue(host.top() instanceof QuestionDetailActivity);
        assertEquals("1005", host.top().getIntent().getStringExtra("questionId"));
        assertTrue(host.top().getIntent().getBooleanExtra("isAnswer", false));
    }

    @Test
    public void articleTypeAndKeywordNarrowTheList() {
        Host host = new Host();
        ArticleActivity articles = (ArticleActivity) open(host, R.id.llArticle);
        ListView list = articles.findViewById(R.id.data_listview);
        assertTrue(host.waitFor(() -> list.getCount() == 6)); // header, 4 articles, footer
        host.click(articles.findViewById(R.id.llOffice));
        // Choosing a type from the sheet reloads the list with only that type's articles.
        choose(host, "精华育儿文章");
        assertTrue(host.waitFor(() -> list.getCount() == 4));
        // titles skips header and footer, so only the two article titles remain.
        assertEquals(List.of("精华育儿：如何添加辅食", "精华育儿：宝宝睡眠指南"), titles(host, list));

        host.click(articles.findViewById(R.id.nav_right));
        ArticleSearchActivity search = (ArticleSearchActivity) host.top();
        ListView found = search.findViewById(R.id.data_update_listview);
        // Typing alone triggers the search; the test taps no search button.
        type(search, R.id.et_search, "急疹");
        assertTrue(host.waitFor(() -> found.getCount() == 1));
        assertEquals(List.of("每周典型病例：幼儿急疹"), titles(host, found));
        type(search, R.id.et_search, "没有的词");
        // With no match, the empty-state view shows and the list has no rows.
        assertTrue(host.waitFor(() -> search.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE));
        assertEquals(0, found.getCount());
    }

    @Test
    public void failedArticleSearchEmptiesTheListItShows() {
        Host host = new Host();
        host.click(open(host, R.id.llArticle).findViewById(R.id.nav_right));
        ArticleSearchActivity search = (ArticleSearchActivity) host.top();
        ListView found = search.findViewById(R.id.data_update_listview);
        type(search, R.id.et_search, "急疹");
        assertTrue(host.waitFor(() -> found.getCount() == 1));
        // The endpoint fails only after a search has succeeded, so the list has a row to lose.
        Host.fail("/api/context/articleList.api");
        type(search, R.id.et_search, "急");
        assertTrue(host.waitFor(() -> found.getCount() == 0)); // the list is told its row is gone
    }

    @Test
    public void sharingHandsTheArticleToWeChat() {
        // lastReq is static, so it is reset to keep a request from an earlier test from passing
        // these checks.
        WXAPIFactory.lastReq = null;
        Host host = new Host();
        ArticleActivity articles = (ArticleActivity) open(host, R.id.llArticle);
        ListView list = articles.findViewById(R.id.data_listview);
        assertTrue(host.waitFor(() -> list.getCount() == 6));
        host.click(row(host, list, 1));
        ArticleDetailActivity detail = (ArticleDetailActivity) host.top();
        String url = "http://www.service.example/article/3.html";
        // The article at position 1 opens a detail screen whose WebView loads the article's page
        // URL.
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        host.click(detail.findViewById(R.id.nav_right));
        choose(host, "分享给微信好友");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // Scene 0 sends to a chat and 1 to the timeline, matching the two sheet items.
        assertEquals(0, req.scene);
        assertEquals("每周典型病例：幼儿急疹", req.message.title);
        assertEquals("热退疹出的典型表现", req.message.description);
        // The shared webpage is the same URL the WebView loaded.
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        host.click(detail.findViewById(R.id.nav_right));
        choose(host, "分享到微信朋友圈");
        assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
    }

    @Test
    public void feedbackReachesTheServerWhileBlankAndEmojiAreRefused() {
        Host host = new Host();
        FeedbackActivity feedback = (FeedbackActivity) open(host, R.id.llFeedBack);
        type(feedback, R.id.et_description, "   ");
        host.click(feedback.findViewById(R.id.btn_apply));
        // Whitespace alone counts as empty feedback.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_description, "很好用\uD83D\uDE00");
        host.click(feedback.findViewById(R.id.btn_apply));
        host.pause(300); // nothing was sent: no answer replaces the refusal
        assertEquals("不支持emoji表情", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == feedback);

        type(feedback, R.id.et_description, "希望增加夜间提醒");
        host.click(feedback.findViewById(R.id.btn_apply));
        // A sent feedback closes the feedback screen.
        assertTrue(host.waitFor(() -> host.top() != feedback));
        assertTrue(ShadowToast.showedToast("感谢您的反馈")); // the stand-in's answer
    }

    /** Whether the row's cover shows a picture. */
    private static boolean showsCover(View row) {
        // A cover counts only as a BitmapDrawable holding a bitmap; a null drawable or any other
        // drawable type reads as no cover.
        ImageView cover = row.findViewById(R.id.ivImage);
        return cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null;
    }

    @Test
    public void withdrawBeforeTheAccountLoadedStaysOnTheAccount() throws Exception {
        Host host = new Host();
        // The account endpoint fails before the screen opens, so the balance never loads.
        Host.fail("/money/context/fortuneAccountCenter.api");
        AccountActivity account = (AccountActivity) open(host, R.id.llAccount);
        host.pause(300);
        // Withdraw must not open the withdrawal screen while the account is unknown.
        host.click(account.findViewById(R.id.btn_gain_money));
        assertTrue(host.top() == account);
    }

    /** Opens the withdrawal, with no account chosen yet, confirms that amount and returns the toast shown. */
    private static String withdraw(String amount) {
        Host host = new Host();
        // Each call builds its own Host and waits for the balance, so the toast returned comes
        // from the check made on this tap.
        host.click(openAccount(host).findViewById(R.id.btn_gain_money));
        GainMoneyActivity gain = (GainMoneyActivity) host.top();
        type(gain, R.id.et_account_limit, amount);
        host.click(gain.findViewById(R.id.btn_ok));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void withdrawWithoutAnAccountAsksForOne() {
        // With no card chosen, a valid amount still draws the ask-for-account toast.
        assertEquals("请选择提现账号", withdraw("10"));
    }

    @Test
    public void loneDecimalPointIsNoAmount() {
        // A lone "." draws the enter-amount toast even though no account is chosen, so the amount
        // is checked before the account.
        assertEquals("请输入提现金额", withdraw("."));
    }

    @Test
    public void pushedSystemTabListsSystemNoticesAlone() {
        Host host = new Host();
        host.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // The screen is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        // push_type_id "2" is the value expected to open the system tab.
        app.startActivity(new Intent(app, MessageActivity.class).putExtra("push_type_id", "2").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        ListView list = host.top().findViewById(R.id.data_listview);
        // More than two rows means notices arrived besides the header and footer.
        assertTrue(host.waitFor(() -> list.getCount() > 2));
        host.pause(500); // the question list asked for on open has come back too
        // Only system notices may remain, so the later question reply must not overwrite the
        // pushed tab.
        assertEquals(List.of("系统通知", "系统通知"), titles(host, list));
    }

    @Test
    public void rowReusedForAnArticleWithoutCoverShowsNone() {
        Host host = new Host();
        ArticleActivity articles = (ArticleActivity) open(host, R.id.llArticle);
        ListView list = articles.findViewById(R.id.data_listview);
        assertTrue(host.waitFor(() -> list.getCount() == 6 && showsCover(row(host, list, 1)))); // 幼儿急疹 has a cover
        host.click(articles.findViewById(R.id.llOffice));
        choose(host, "精华育儿文章"); // neither has a cover
        assertTrue(host.waitFor(() -> list.getCount() == 4));
        // The pause gives late image loads time to reach the reused rows; the cover from the
        // earlier article must not remain.
        host.pause(300);
        assertFalse(showsCover(row(host, list, 1)));
        assertFalse(showsCover(row(host, list, 2)));
    }
}
