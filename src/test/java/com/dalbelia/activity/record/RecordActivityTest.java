/*
 * Tests the tab of questions this doctor answered, and its search, against ApiServer's seeded
 * questions. They assert exact id lists, award totals, unread counts and the search history.
 * Helpers log in doctor 13800000001, open the tab or the search, and read question ids from list
 * adapters. The open helper waits for a single result, opens it and comes back, and the history
 * test repeats it twelve times.
 */
package com.dalbelia.activity.record;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.activity.home.QuestionDetailActivity;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.dao.SearchHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Record tab (questions this doctor answered) and its search, reached by logging in and clicking the tab. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own Host.
     */
    private final Host host = new Host();

    @Test
    public void recordTabListsExactlyTheAnsweredQuestionsWithAwardSummary() {
        RecordActivity record = openRecordTab();
        ListView list = record.findViewById(R.id.data_listview);
        // When asked for answered questions, ApiServer keeps those with a reply from this doctor
        // and sorts them by createDate, newest first, so 1006 comes before 1005.
        assertTrue(host.waitFor(() -> ids(list).equals(Arrays.asList("1006", "1005"))));
        TextView limit = record.findViewById(R.id.tv_sub_remark_limit);
        // The total is the money summed over replies marked isReward on questions this doctor
        // holds as responder, as doctorAwardInfo computes it.
        assertTrue(host.waitFor(() -> "20.00".contentEquals(limit.getText())));
        assertEquals("2", text(record, R.id.tvFlowerCount));
        assertEquals("1", text(record, R.id.tvFlagCount));
        // Child 0 is a header row, so child 1 shows 1006 and child 2 shows 1005.
        assertEquals("未答谢", text(list.getChildAt(1), R.id.tv_money));
        View thanked = list.getChildAt(2);
        assertEquals("1人答谢\n￥20.00", text(thanked, R.id.tv_money));
        // tvNoRead shows this doctor's count of unread replies. ApiServer's userQuestionView
        // clears that count when the question is opened, which the check after coming back relies
        // on.
        assertEquals("1", text(thanked, R.id.tvNoRead));

        host.click(thanked);
        assertTrue(host.top() instanceof QuestionDetailActivity);
        assertEquals("1005", host.top().getIntent().getStringExtra("questionId"));
        host.back();
        // back on the tab the list reloads in place: the same two rows, the reply now read
        assertTrue(host.waitFor(() -> thanked.findViewById(R.id.tvNoRead).getVisibility() == View.INVISIBLE));
        assertEquals(Arrays.asList("1006", "1005"), ids(list));
    }

    @Test
    public void keywordFindsOnlyTheAnsweredMatch() {
        SearchRecordActivity search = openSearch();
        // ApiServer sorts hot words by searchCount, highest first, so 发热 must lead the grid.
        assertEquals("发热", text(((GridView) search.findViewById(R.id.gvHotWord)).getChildAt(0), R.id.tvHot));
        open(search, "发热", "1006"); // 1001 (发热, still open) is not this doctor's answer
        ((EditText) search.findViewById(R.id.et_search)).setText("便秘"); // answered by another doctor
        // Typing alone starts the search. 便秘 matches no question this doctor answered, so the
        // no-data view appears.
        assertTrue(host.waitFor(() -> search.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE));
    }

    @Test
    public void historyKeepsTenWordsNewestFirstDroppingTheOldest() {
        SearchRecordActivity search = openSearch();
        String[] words = {"湿疹", "发热", "天天", "朵朵", "脸上", "退烧", "反复", "高烧", "发作", "三天", "湿疹", "出疹"};
        for (int i = 0; i < words.length; i++) {
            // i % 2 alternates the expected result: words at even indices must match only 1005,
            // and those at odd indices only 1006.
            open(search, words[i], i % 2 == 0 ? "1005" : "1006");
        }
        host.click(search.findViewById(R.id.btn_delete));
        ListView history = search.findViewById(R.id.data_history_listview);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_data_history).getVisibility());
        List<String> shown = new ArrayList<>();
        // This reads the adapter's items rather than child views, so rows that are off screen
        // still count.
        for (int i = 0; i < history.getCount(); i++) {
            shown.add(((SearchHistoryBean) history.getItemAtPosition(i)).getWord());
        }
        // 湿疹 searched again moved up; the eleventh distinct word dropped 发热, now the oldest
        assertEquals(Arrays.asList("出疹", "湿疹", "三天", "发作", "高烧", "反复", "退烧", "脸上", "朵朵", "天天"), shown);
    }

    @Test
    public void lateAnswerToClearedTextLeavesTheHotWordsShown() {
        SearchRecordActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_search)).setText("便秘"); // no match: its answer shows the no-data view
        ((EditText) search.findViewById(R.id.et_search)).setText("");
        host.pause(500); // the answer for 便秘 comes back
        // The late answer for 便秘 must not replace what is shown for the empty text: no-data stays
        // gone and the hot words stay visible.
        assertEquals(View.GONE, search.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.llHotWord).getVisibility());
    }

    private RecordActivity openRecordTab() {
        Activity tabs = host.login("13800000001", "123456");
        host.click(tabs.findViewById(R.id.rbRecord));
        return (RecordActivity) host.current();
    }

    private SearchRecordActivity openSearch() {
        host.click(openRecordTab().findViewById(R.id.nav_right));
        SearchRecordActivity search = (SearchRecordActivity) host.top();
        // Four hot words means the hot-word answer has arrived, so no test types before the screen
        // has loaded it.
        assertTrue(host.waitFor(() -> ((GridView) search.findViewById(R.id.gvHotWord)).getChildCount() == 4));
        return search;
    }

    /** Types the word, waits for its single result, opens it and comes back. */
    private void open(SearchRecordActivity search, String word, String questionId) {
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        ListView results = search.findViewById(R.id.data_update_listview);
        // A single child view is also required, so that the row clicked next has been laid out.
        // The word is the failure message, naming the search that broke.
        assertTrue(word, host.waitFor(() -> ids(results).equals(Arrays.asList(questionId)) && results.getChildCount() == 1));
        host.click(results.getChildAt(0));
        assertEquals(questionId, host.top().getIntent().getStringExtra("questionId"));
        host.back();
        // This checks identity: back must return to this same search screen, keeping its text and
        // history.
        assertTrue(host.top() == search);
    }

    /** The question ids the list holds, in order (header and footer rows left out). */
    private static List<String> ids(ListView list) {
        return IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).filter(QuestionModel.class::isInstance)
                .map(item -> ((QuestionModel) item).getQuestionId()).collect(Collectors.toList());
    }

    private static String text(Object root, int id) {
        // Accepts an activity or a row view, so list rows and whole screens are read with the same
        // helper.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
