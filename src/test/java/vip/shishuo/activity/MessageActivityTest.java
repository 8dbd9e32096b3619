/*
 * Tests the message screen's two tabs, user and system, against the TestStub server while signed
 * in. It covers first-page sizes and paging, opening a message in its detail screen, keeping the
 * list when a refresh fails, the fragment set after recreation, and load-more after a failed first
 * load. open starts the server and signs in before building the screen, because the screen already
 * asks for messages while it is being set up.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.fragment.messagefragment.MessageUserFragment;
import vip.shishuo.index.message.MessageDetailActivity;
import vip.shishuo.model.SdMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    private MessageActivity open() throws Exception {
        TestStub.start();
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    /**
     * A list may have no adapter yet; that case counts as zero rows instead of dereferencing null.
     */
    private int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void systemMessagesAreListedAndPaged() throws Exception {
        MessageActivity activity = open();
        activity.findViewById(R.id.system_view).performClick();
        // The system list is read after its tab is clicked, and its first page holds ten rows.
        assertTrue(TestStub.await(() -> count(activity.findViewById(R.id.message_system_listview)) == 10));
        ListView list = activity.findViewById(R.id.message_system_listview);

        ((SmartRefreshLayout) activity.findViewById(R.id.message_system_refresh)).autoLoadmore();
        // Twelve after one load-more means the second page's two rows were appended to the first
        // page instead of replacing it.
        assertTrue(TestStub.await(() -> count(list) == 12));
    }

    @Test
    public void userMessagesAreListedAndOneOpensInDetail() throws Exception {
        MessageActivity activity = open();
        ListView list = activity.findViewById(R.id.message_user_listview);
        // The user tab is shown by default and its data fills three rows.
        assertTrue(TestStub.await(() -> count(list) == 3));

        // The item is read before the click so that the detail screen can be compared with the
        // same SdMessage.
        SdMessage message = (SdMessage) list.getAdapter().getItem(0);
        // getView with a null convertView builds a fresh row, and clicking that row starts the
        // detail screen.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        assertEquals(message.getTitle(), ((TextView) detail.findViewById(R.id.txt_title_name1)).getText().toString());
        // The detail screen hands the content to loadDataWithBaseURL, so the WebView shadow's last
        // such call holds it.
        assertEquals(message.getContent(), Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_webview))
                .getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheList() throws Exception {
        MessageActivity activity = open();
        ListView list = activity.findViewById(R.id.message_user_listview);
        assertTrue(TestStub.await(() -> count(list) > 0));
        int shown = count(list);

        // Stopping only the server, with the screen still up, makes the next refresh request fail.
        TestStub.server.stop();
        SmartRefreshLayout refresh = activity.findViewById(R.id.message_user_refresh);
        // The second autoRefresh at the end succeeding too shows that this failed refresh
        // finished, with its spinner stopped.
        assertTrue(refresh.autoRefresh());
        assertTrue(TestStub.await(() -> "数据获取失败!".equals(ShadowToast.getTextOfLatestToast())));
        // The row count must be unchanged: a failed refresh keeps the rows already shown.
        assertEquals(shown, count(list));
        assertTrue(refresh.autoRefresh());
    }

    @Test
    public void aRecreatedScreenKeepsOneOfEachTabShowingTheOneLeftOpen() throws Exception {
        TestStub.start();
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        // The system tab is shown before recreate and the user tab after it, which checks that
        // restored fragments are reused instead of added a second time.
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        screen.get().findViewById(R.id.system_view).performClick();
        screen.recreate();
        screen.get().findViewById(R.id.user_view).performClick();
        // Idling the main looper commits the tab switch before the fragment list is read.
        ShadowLooper.idleMainLooper();
        List<Fragment> tabs = screen.get().getSupportFragmentManager().getFragments();
        // Exactly two fragments means recreation added no duplicates. The user fragment is first
        // and visible, and the system one is hidden.
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0) instanceof MessageUserFragment && tabs.get(0).isVisible() && tabs.get(1).isHidden());
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadListsTheFirstPage() throws Exception {
        // The system endpoint answers 500 from the start. Setup produces the first failure toast,
        // and opening the system tab produces the second.
        TestStub.start().fail("getSystemMessage", 500);
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertTrue(TestStub.await(() -> ShadowToast.shownToastCount() == 1));
        activity.findViewById(R.id.system_view).performClick();
        assertTrue(TestStub.await(() -> ShadowToast.shownToastCount() == 2));

        // After recovery, load-more on each tab must yield the whole first page, 3 user rows and
        // 10 system rows. Because the first load failed, it must not ask for a second page.
        TestStub.server.recover("getSystemMessage");
        // Each row holds the refresh layout id, the list id and the expected row count.
        for (int[] ids : new int[][]{{R.id.message_user_refresh, R.id.message_user_listview, 3},
                {R.id.message_system_refresh, R.id.message_system_listview, 10}}) {
            assertTrue(((SmartRefreshLayout) activity.findViewById(ids[0])).autoLoadmore());
            assertTrue(TestStub.await(() -> count(activity.findViewById(ids[1])) == ids[2]));
        }
    }
}
