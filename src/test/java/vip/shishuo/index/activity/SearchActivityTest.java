/*
 * Robolectric tests for SearchActivity, built in setUp after TestStub starts. The first test waits
 * for six hot tags and searches for a keyword. It expects two result rows, a visible result panel
 * and the keyword as the only history tag. It then clears the history through the confirm dialog
 * and checks that both the tag group and the stored SearchHistory are empty. The second test
 * clicks search with an empty field and checks that no results or history appear.
 */
package vip.shishuo.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vip.shishuo.fragment.LectureFragmentTest.rows;
import static vip.shishuo.fragment.LectureFragmentTest.texts;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SearchHistory;
import vip.shishuo.R;
import vip.shishuo.TestStub;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        TestStub.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void searchesByKeywordKeepsAndClearsHistory() throws Exception {
        ViewGroup hot = activity.findViewById(R.id.hot_tag_group);
        assertTrue(TestStub.await(() -> hot.getChildCount() == 6));
        ((EditText) activity.findViewById(R.id.edt_search)).setText("历史");
        activity.findViewById(R.id.txt_search).performClick();
        assertTrue(TestStub.await(() -> rows(activity, R.id.search_result_recycler) == 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inc_search_result).getVisibility());
        // texts ends every tag with "|", so a single tag reading 历史 gives exactly "历史|".
        assertEquals("历史|", texts(activity.findViewById(R.id.history_tag_group)));

        activity.findViewById(R.id.txt_search_empty).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the clear dialog; idling then runs its posted work before the group is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", texts(activity.findViewById(R.id.history_tag_group)));
        assertTrue(new SearchHistory(activity).getAll().isEmpty());
    }

    @Test
    public void emptyKeywordDoesNotSearch() throws Exception {
        activity.findViewById(R.id.txt_search).performClick();
        // Waits 300 ms so that a search, had one started, would have had time to show results
        // before the checks.
        TestStub.settle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.inc_search_result).getVisibility());
        assertTrue(new SearchHistory(activity).getAll().isEmpty());
    }
}
