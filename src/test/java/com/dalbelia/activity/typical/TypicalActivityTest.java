/*
 * Tests the Consult tab of typical cases, its detail screen and its search, against ApiServer,
 * where a question is typical by its isTypical flag. They check list contents and order, replies
 * and thanks on the detail, and that coming back reloads the rows rather than appending them. They
 * also check how the search behaves when Host.fail is given an endpoint path.
 */
package com.dalbelia.activity.typical;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalbelia.Host;
import com.dalbelia.R;
import com.dalbelia.bean.QuestionModel;
import com.dalbelia.bean.RepliesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Consult tab (typical cases), their detail and search, reached by logging in and clicking the tab. */
@RunWith(RobolectricTestRunner.class)
public class TypicalActivityTest {

    private final Host host = new Host();

    @Test
    public void consultTabListsTypicalCasesAndARowOpensItsReplies() {
        TypicalActivity typical = openConsultTab();
        ListView list = typical.findViewById(R.id.data_listview);
        // With isTypical set, ApiServer ignores the answered and open filters and sorts by
        // createDate, newest first, giving 1005 and then 1007.
        assertTrue(host.waitFor(() -> ids(list).equals(Arrays.asList("1005", "1007"))));

        host.click(list.getChildAt(1));
        Activity detail = host.top();
        assertTrue(detail instanceof TypicalDetailActivity);
        View root = detail.getWindow().getDecorView();
        ListView replies = detail.findViewById(R.id.data_listview);
        // The count leaves out header rows, so 2 means exactly two replies, and the wait also
        // covers the text of one reply being drawn.
        assertTrue(host.waitFor(() -> replies.getCount() - replies.getHeaderViewsCount() == 2
                && Host.find(root, "保持皮肤湿润，洗澡水温不要太高，可以外用弱效激素药膏。") != null));
        // getItemAtPosition counts header rows too, so this position is not the reply's index
        // among replies.
        assertEquals("谢谢医生，已经好多了。", ((RepliesModel) replies.getItemAtPosition(2)).getReply().getContent());
        // One thanked reply worth 20.00: ApiServer sums rewardLimit over replies marked isReward.
        assertNotNull(Host.find(root, "1人已答谢"));
        assertNotNull(Host.find(root, "￥20.00"));

        boolean[] reloaded = {false};
        // Registered on the tab's adapter before leaving, so any data change on resume sets the
        // flag the wait below checks.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        host.back();
        assertTrue(host.waitFor(() -> reloaded[0])); // the tab reloads on resume: the same rows, not appended again
        assertEquals(Arrays.asList("1005", "1007"), ids(list));
    }

    @Test
    public void searchFindsOnlyTypicalCases() {
        host.click(openConsultTab().findViewById(R.id.nav_right));
        SearchTypicalActivity search = (SearchTypicalActivity) host.top();
        GridView hot = search.findViewById(R.id.gvHotWord);
        assertTrue(host.waitFor(() -> hot.getChildCount() == 4));
        host.click(hot.getChildAt(0)); // 发热: no typical case has it
        assertEquals("发热", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertTrue(host.waitFor(() -> search.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE));

        ((EditText) search.findViewById(R.id.et_search)).setText("疹"); // also in 1003 and 1006, not typical
        ListView results = search.findViewById(R.id.data_update_listview);
        // One child view is also required, so the row exists to be clicked next.
        assertTrue(host.waitFor(() -> ids(results).equals(Arrays.asList("1005")) && results.getChildCount() == 1));
        host.click(results.getChildAt(0));
        assertTrue(host.top() instanceof TypicalDetailActivity);
        assertEquals("1005", host.top().getIntent().getStringExtra("questionId"));
    }

    @Test
    public void failedSearchEmptiesTheResultsItShows() {
        SearchTypicalActivity search = openSearch("疹");
        ListView results = search.findViewById(R.id.data_update_listview);
        assertTrue(host.waitFor(() -> results.getCount() == 1));
        // From here the list request fails, so the 湿疹 search gets no answer, yet the row shown for
        // 疹 must still go.
        Host.fail("/api/context/doctorQuestionList.api");
        ((EditText) search.findViewById(R.id.et_search)).setText("湿疹");
        assertTrue(host.waitFor(() -> results.getCount() == 0)); // the list is told its row is gone
    }

    @Test
    public void failedSearchConfirmKeepsTheResults() {
        SearchTypicalActivity search = openSearch("疹");
        ListView results = search.findViewById(R.id.data_update_listview);
        assertTrue(host.waitFor(() -> results.getChildCount() == 1));
        Host.fail("/api/context/searchConfirm.api");
        host.click(results.getChildAt(0));
        host.pause(300); // the confirm's failure comes back
        host.back();
        host.click(results.getChildAt(0)); // the row shown still opens its case
        // The case opens with the same id the search found before the confirm failed.
        assertEquals("1005", host.top().getIntent().getStringExtra("questionId"));
    }

    private TypicalActivity openConsultTab() {
        Activity tabs = host.login("13800000001", "123456");
        host.click(tabs.findViewById(R.id.rbConsult));
        return (TypicalActivity) host.current();
    }

    /** Opens the search from the Consult tab and types the word. */
    private SearchTypicalActivity openSearch(String word) {
        host.click(openConsultTab().findViewById(R.id.nav_right));
        SearchTypicalActivity search = (SearchTypicalActivity) host.top();
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        return search;
    }

    /** The question ids the list holds, in order (header and footer rows left out). */
    private static List<String> ids(ListView list) {
        return IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).filter(QuestionModel.class::isInstance)
                .map(item -> ((QuestionModel) item).getQuestionId()).collect(Collectors.toList());
    }
}
