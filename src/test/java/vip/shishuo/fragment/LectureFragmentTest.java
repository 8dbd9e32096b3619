/*
 * Robolectric tests for LectureFragment, hosted in a plain AppCompatActivity and run against the
 * test server that TestStub starts before each test and stops after it. Each test sets up what it
 * needs first: a login, subscription rows seeded by subscribeAlice, or server failures. It then
 * calls showLecture and polls through TestStub.await until row counts, visibilities or toast texts
 * reach the expected values. The static helpers texts and rows read what a view tree shows and how
 * many items a list adapter holds, and SearchActivityTest imports both.
 */
package vip.shishuo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.SubscribeDao;
import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.my.activity.PlayHistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class LectureFragmentTest {
    /**
     * Host activity, rebuilt for every test in setUp; the fragment is attached to its content
     * view.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Paired with TestStub.stop in tearDown; every test in this class uses the server started
        // here.
        TestStub.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /** All the texts shown under a view, joined by "|". */
    public static String texts(View v) {
        // A TextView ends the recursion with its text plus the separator, so each shown text is
        // followed by "|". A ViewGroup concatenates its children's results in child order, and any
        // other view yields "". A group holding TextViews "a" and "b" gives "a|b|", and an empty
        // group gives "".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof check in the loop condition makes a non-group view skip the loop, so leaf
        // views that are not TextViews add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * A list whose adapter is not set yet counts as 0 rows, so await conditions can compare row
     * counts before the first load finishes. The id must exist in the activity's layout.
     */
    public static int rows(AppCompatActivity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void showLecture() {
        // commitNow attaches the fragment synchronously so its views can be looked up right away;
        // idling the main looper then runs work the fragment posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LectureFragment()).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loggedOutShowsLoginHintAndButtonOpensLogin() {
        showLecture();
        // With nobody logged in, the login hint container must be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_lecture_left).getVisibility());
        activity.findViewById(R.id.btn_lecture_left).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the check below sees
        // the history screen's intent, not the login one again.
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_lecture_history).performClick();
        assertEquals(PlayHistoryActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void subscribeAlice() {
        // Alice logs in as user id 1 so the rows below, which carry userId 1, belong to her.
        TestStub.login(activity, "token-alice", 1, "Alice");
        SubscribeDao dao = new SubscribeDao(activity);
        // Two subscriptions, for albums 1 and 7. Each row's id equals its album id and subTime is
        // 1600000000 plus that id, so album 7 (1600000007) is newer than album 1 (1600000001).
        for (int albumId : new int[]{1, 7}) {
            SdUserSub sub = new SdUserSub();
            sub.setId(albumId);
            sub.setUserId(1);
            sub.setAlbumId(albumId);
            sub.setSubTime(1600000000 + albumId);
            dao.insert(sub);
        }
    }

    @Test
    public void loggedInListsSubscribedAlbumsNewestFirst() throws Exception {
        subscribeAlice();
        showLecture();
        // Waits for both seeded subscriptions to show as rows before reading their texts.
        assertTrue(TestStub.await(() -> rows(activity, R.id.lecture_left_recycler) == 2));
        String shown = texts(activity.findViewById(R.id.lecture_left_recycler));
        // The joined text is the assertion message, so a failure prints the whole list; the check
        // compares where the two album titles sit in it.
        assertTrue(shown, shown.indexOf("中国通史讲座") < shown.indexOf("职场沟通30讲"));
        assertTrue(shown, shown.contains("12集"));
        // Once rows are shown, the login hint is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_lecture_left).getVisibility());
    }

    @Test
    public void expiredLoginShowsTheLoginHintAgain() throws Exception {
        // A token the server treats as expired; the test waits for the login button to become
        // visible again and for the matching toast.
        TestStub.login(activity, "token-expired", 1, "Alice");
        showLecture();
        View button = activity.findViewById(R.id.btn_lecture_left);
        assertTrue(TestStub.await(() -> button.getVisibility() == View.VISIBLE));
        assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        showLecture();
        // Switches to the recommend tab, whose list is lecture_right_recycler; idling runs the
        // click's posted work.
        activity.findViewById(R.id.rb_lecture_recommend).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestStub.await(() -> rows(activity, R.id.lecture_right_recycler) == 10));
        RefreshLayout refresh = activity.findViewById(R.id.lecture_right_refresh);
        // Points the shishuo.server property at port 1 on the loopback address, where the
        // load-more request cannot connect, so it ends in the failure toast.
        System.setProperty("shishuo.server", "http://127.0.0.1:1");
        refresh.autoLoadmore();
        assertTrue(TestStub.await(() -> "数据获取失败!".equals(ShadowToast.getTextOfLatestToast())));
        // Restores the server address. autoLoadmore returning true shows the layout accepts
        // another load-more after the failure, and the list going from 10 to 14 shows the retry
        // fetched the second page rather than skipping it.
        System.setProperty("shishuo.server", TestStub.server.url());
        assertTrue(refresh.autoLoadmore());
        assertTrue(TestStub.await(() -> rows(activity, R.id.lecture_right_recycler) == 14));
    }

    @Test
    public void recommendPageLoadsTheNextPageAfterAFullOne() throws Exception {
        showLecture();
        activity.findViewById(R.id.rb_lecture_recommend).performClick();
        ShadowLooper.idleMainLooper();
        // A full first page of 10 rows is the case in which load-more fetches the next page, which
        // adds 4 rows for 14.
        assertTrue(TestStub.await(() -> rows(activity, R.id.lecture_right_recycler) == 10));
        ((RefreshLayout) activity.findViewById(R.id.lecture_right_refresh)).autoLoadmore();
        assertTrue(TestStub.await(() -> rows(activity, R.id.lecture_right_recycler) == 14));
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadListsTheFirstPage() throws Exception {
        subscribeAlice();
        // Both list requests fail with status 500, so each list's first load shows a toast; the
        // await below waits for exactly two.
        TestStub.server.fail("getAlbumByIds", 500);
        TestStub.server.fail("getRecommendAlbum", 500);
        showLecture();
        activity.findViewById(R.id.rb_lecture_recommend).performClick();
        assertTrue(TestStub.await(() -> ShadowToast.shownToastCount() == 2));

        // After recovery, a load-more on each list, not a refresh, must still fetch its first
        // page: 2 subscribed albums on the left and a full page of 10 on the right.
        TestStub.server.recover("getAlbumByIds");
        TestStub.server.recover("getRecommendAlbum");
        assertTrue(((RefreshLayout) activity.findViewById(R.id.lecture_left_refresh)).autoLoadmore());
        assertTrue(((RefreshLayout) activity.findViewById(R.id.lecture_right_refresh)).autoLoadmore());
        assertTrue(TestStub.await(() -> rows(activity, R.id.lecture_left_recycler) == 2
                && rows(activity, R.id.lecture_right_recycler) == 10));
    }
}
