/*
 * Robolectric tests of the album details screen against the StubServer, which TestStub restarts
 * with fresh data before each test and stops after it. Each test opens the screen for an album id,
 * drives taps, tabs, dialogs and the child screens it starts, and checks the views, the local
 * PurchaseDao and SubscribeDao stores, and the server's own state read back over HTTP through get.
 * A test acts as a signed-in user only if it calls TestStub.login before opening the screen; the
 * others run logged out.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.PurchaseDao;
import unnamed.SubscribeDao;
import unnamed.SubscribeDbHelper;
import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.fragment.LectureFragmentTest;
import vip.shishuo.index.activity.OrderCommentActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestStub.start();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /**
     * setup takes the activity through create, start and resume; the name field fills only when
     * the server's answer arrives, so the wait runs for up to 15 seconds and the assertion fails
     * if the name stays empty.
     */
    private AlbumDetailsActivity open(int albumId) throws Exception {
        Intent intent = new Intent(context, AlbumDetailsActivity.class).putExtra("id", albumId);
        AlbumDetailsActivity activity = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
        assertTrue(TestStub.await(() -> text(activity, R.id.txt_details_name).length() > 0));
        return activity;
    }

    /**
     * Casts the found view, so the id must name a TextView present in the current layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The server's answer for one of its paths, as the given user. */
    private static String get(String path, String token) throws Exception {
        // The token goes in the API_KEY_ADL header, which selects the user whose data the server
        // answers with; getInputStream throws on an HTTP error status, so a failing path fails the
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL(TestStub.server.url() + path).openConnection();
        c.setRequestProperty("API_KEY_ADL", token);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Decoded as UTF-8 so that Chinese text and JSON fragments in the answer compare as
            // written.
            return out.toString("UTF-8");
        }
    }

    @Test
    public void showsPriceWithDiscountFreeAndBought() throws Exception {
        AlbumDetailsActivity paid = open(2);
        assertEquals("高效管理入门", text(paid, R.id.txt_details_name));
        assertEquals("99", text(paid, R.id.details_price));
        // The discounted price is 99 at 80 percent: 99 × 0.8 = 79.2.
        assertEquals("/79.2元", text(paid, R.id.details_after_discount));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.txt_details_buy).getVisibility());

        assertEquals("免费", text(open(1), R.id.details_price));

        // Signing in and marking album 2 bought on the server after the first two openings makes
        // the third opening differ from the first only in the bought state.
        TestStub.login(context, "token-bob", 2, "Bob");
        TestStub.server.markBought("token-bob", 2);
        AlbumDetailsActivity bought = open(2);
        assertEquals("已购", text(bought, R.id.details_price));
        assertEquals(View.GONE, bought.findViewById(R.id.txt_details_buy).getVisibility());
        // Opening a bought album also writes the purchase to the local PurchaseDao, not just the
        // views.
        assertTrue("recorded for the lists", new PurchaseDao(context).isPurchased(2));
    }

    @Test
    public void tabsShowDetailsEpisodesAndComments() throws Exception {
        TestStub.login(context, "token-bob", 2, "Bob");
        AlbumDetailsActivity activity = open(2);
        ViewPager pager = activity.findViewById(R.id.details_view_pager);
        // Tabs map to pager pages 0 details, 1 episodes, 2 comments, and the screen opens on the
        // episodes page.
        assertEquals(1, pager.getCurrentItem());
        // The episode list lives in a pager page whose fragment and adapter appear only after
        // creation and the server's answer, so both must exist before the count is read.
        assertTrue(TestStub.await(() -> activity.findViewById(R.id.album_program_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.album_program_recycler)).getAdapter() != null));
        RecyclerView episodes = activity.findViewById(R.id.album_program_recycler);
        assertEquals(5, episodes.getAdapter().getItemCount());
        RecyclerView comments = activity.findViewById(R.id.album_eva_recycler);
        assertTrue(TestStub.await(() -> comments.getAdapter().getItemCount() > 0));

        activity.findViewById(R.id.tab_details).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Bob has not bought album 2, so the buy button shows only on the episodes tab and the
        // comment bar stays hidden on the comments tab.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_details_buy).getVisibility());
        activity.findViewById(R.id.tab_evaluate).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.plbottom).getVisibility());
        activity.findViewById(R.id.tab_program).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_details_buy).getVisibility());

        // Waits until the first row is bound and laid out so the click has a view to go to.
        TestStub.await(() -> episodes.findViewHolderForAdapterPosition(0) != null);
        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumGoodsActivity.class.getName(), play.getComponent().getClassName());
        // The first episode of album 2 in the server's data has good id 201, which the playback
        // screen receives.
        assertEquals(201, play.getIntExtra("goodId", 0));
    }

    @Test
    public void subscribesThenUnsubscribes() throws Exception {
        TestStub.login(context, "token-bob", 2, "Bob");
        AlbumDetailsActivity activity = open(2);
        // Kept to check that unsubscribing restores the count text shown before subscribing.
        String count = text(activity, R.id.details_sub_count);
        SubscribeDao dao = new SubscribeDao(context);

        activity.findViewById(R.id.ll_details_sub).performClick();
        assertTrue(TestStub.await(() -> "订阅成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dao.isSubscribed(2));
        // The trailing comma keeps other ids starting with 2, such as 21, from matching.
        assertTrue(get("/project/api/getUserAlbum?page=1", "token-bob").contains("\"id\":2,"));
        assertEquals("已订阅", text(activity, R.id.details_sub_count));

        // The second tap on an album already subscribed asks for confirmation; only the positive
        // button sends the unsubscribe.
        activity.findViewById(R.id.ll_details_sub).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestStub.await(() -> "取消订阅成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dao.isSubscribed(2));
        assertFalse(get("/project/api/getUserAlbum?page=1", "token-bob").contains("\"id\":2,"));
        assertEquals(count, text(activity, R.id.details_sub_count));
    }

    @Test
    public void theSubscriptionsPageShowsANewSubscriptionOnItsBroadcast() throws Exception {
        TestStub.login(context, "token-bob", 2, "Bob");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The main screen is opened and switched to the lecture tab first so its subscriptions
        // list already exists and is showing when the subscribe broadcast arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        main.findViewById(R.id.rb_lecture).performClick();
        TestStub.settle(300);
        RecyclerView page = main.findViewById(R.id.lecture_left_recycler);
        AlbumDetailsActivity activity = open(2);
        // the page reads the local store on the main thread when the broadcast comes: while the main thread
        // holds the store's helper, as that read does, the answer's write must not come after the broadcast
        synchronized (SubscribeDbHelper.getInstance(context)) {
            activity.findViewById(R.id.ll_details_sub).performClick();
            // settle runs the main looper inside the lock; Java monitors are reentrant, so the
            // page's own read on this thread still gets the helper, while other threads locking it
            // wait until the block ends.
            TestStub.settle(1500);
        }
        assertTrue(TestStub.await(() -> "订阅成功！".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one row, since each test starts with a fresh local store holding no
        // subscriptions.
        assertTrue(TestStub.await(() -> page.getAdapter().getItemCount() == 1));
        assertTrue(LectureFragmentTest.texts(page).contains("高效管理入门"));
    }

    @Test
    public void subscribingLoggedOutOpensLoginAndChangesNothing() throws Exception {
        // No login here, so the stored user data is empty.
        AlbumDetailsActivity activity = open(2);
        String count = text(activity, R.id.details_sub_count);
        activity.findViewById(R.id.ll_details_sub).performClick();
        // peek leaves the intent queued so the next assertion can take it with
        // getNextStartedActivity.
        assertTrue(TestStub.await(() -> shadowOf(activity).peekNextStartedActivity() != null));

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(count, text(activity, R.id.details_sub_count));
        assertFalse(new SubscribeDao(context).isSubscribed(2));
    }

    @Test
    public void commentWrittenShowsInEvaluateTab() throws Exception {
        TestStub.login(context, "token-bob", 2, "Bob");
        // Album 7 is marked bought so the comment bar on the comments tab is shown and can be
        // tapped.
        TestStub.server.markBought("token-bob", 7);
        AlbumDetailsActivity activity = open(7);
        RecyclerView comments = activity.findViewById(R.id.album_eva_recycler);

        activity.findViewById(R.id.tab_evaluate).performClick();
        activity.findViewById(R.id.plbottom).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started intents but does not launch them, so the writing screen is
        // built here from the captured intent.
        OrderCommentActivity writer = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
        ((EditText) writer.findViewById(R.id.order_comment_content)).setText("第一次写评价");
        writer.findViewById(R.id.txt_right).performClick();
        // The writer finishes once the server accepts the comment, which is when the album's
        // comment list can show it.
        assertTrue(TestStub.await(writer::isFinishing));

        assertTrue(TestStub.await(() -> "第一次写评价".equals(firstComment(comments))));
    }

    /**
     * RecyclerView creates no rows until it is measured and laid out; a 1000 by 5000 layout is
     * tall enough for the first row, which is null until its data is bound, so callers keep
     * polling.
     */
    private static String firstComment(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.txt_ordercomment_content)).getText().toString();
    }

    @Test
    public void buyingAnswersUnpaidAndNothingIsBought() throws Exception {
        TestStub.login(context, "token-bob", 2, "Bob");
        AlbumDetailsActivity activity = open(2);
        activity.findViewById(R.id.txt_details_buy).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 600 is the request code the screen uses for payment, needed below to deliver the result
        // back.
        assertEquals(600, request.requestCode);

        AlbumPayActivity pay = Robolectric.buildActivity(AlbumPayActivity.class, request.intent).setup().get();
        pay.findViewById(R.id.album_pay_submit).performClick();
        // Submitting finishes the pay screen at once with result code 1001.
        assertTrue(pay.isFinishing());
        assertEquals(1001, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getResultIntent();
        // The default passed is true, so this holds only when paySuccess is present and false.
        assertFalse(result.getBooleanExtra("paySuccess", true));

        // The result is handed back by hand, since Robolectric does not route results between
        // activities built separately.
        shadowOf(activity).receiveResult(request.intent, 1001, result);
        activity.findViewById(R.id.tab_evaluate).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.plbottom).getVisibility());
        activity.findViewById(R.id.tab_program).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_details_buy).getVisibility());
        // The server still reports album 2 as not bought for Bob.
        assertTrue(get("/project/api/getAlbumById?albumId=2&page=1", "token-bob").contains("\"buy\":false"));
    }

    /** A network error ends the pull, shows no album to subscribe to, and the next pull loads the page that failed. */
    @Test
    public void aFailedLoadEndsThePullAndTheNextPullLoadsThatPage() throws Exception {
        TestStub.server.fail("getAlbumById", 0);
        AlbumDetailsActivity activity = Robolectric.buildActivity(AlbumDetailsActivity.class,
                new Intent(context, AlbumDetailsActivity.class).putExtra("id", 7)).setup().get();
        // With getAlbumById failing from the start, the first load ends in the network error toast
        // instead of details.
        assertTrue(TestStub.await(() -> "网络连接错误！".equals(ShadowToast.getTextOfLatestToast())));
        // A subscribe tap with no album loaded must not throw; nothing else is checked about it.
        activity.findViewById(R.id.ll_details_sub).performClick();
        TestStub.server.recover("getAlbumById");
        SmartRefreshLayout refresh = activity.findViewById(R.id.goods_more_refresh);
        // autoRefresh returns true once a refresh has started, which sends page 1 again.
        assertTrue(refresh.autoRefresh());
        assertTrue(TestStub.await(() -> activity.findViewById(R.id.album_program_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.album_program_recycler)).getAdapter() != null));
        RecyclerView episodes = activity.findViewById(R.id.album_program_recycler);
        // Page 1 of album 7 holds 10 episodes.
        assertEquals(10, episodes.getAdapter().getItemCount());

        TestStub.server.fail("getAlbumById", 0);
        // Clearing toasts makes the wait below see a new error toast, not the one from the first
        // load.
        ShadowToast.reset();
        assertTrue(refresh.autoLoadmore());
        assertTrue(TestStub.await(() -> "网络连接错误！".equals(ShadowToast.getTextOfLatestToast())));
        TestStub.server.recover("getAlbumById");
        assertTrue(refresh.autoLoadmore());
        // 12 is page 1's 10 plus the 2 episodes of the page that failed, which the retry requests
        // again.
        assertTrue(TestStub.await(() -> episodes.getAdapter().getItemCount() == 12));
    }

    @Test
    public void commentsStillShowWhenTheScreenIsRebuilt() throws Exception {
        Intent intent = new Intent(context, AlbumDetailsActivity.class).putExtra("id", 2);
        // The controller keeps its lifecycle, so recreate can rebuild the screen and get returns
        // the new activity.
        ActivityController<AlbumDetailsActivity> screen = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup();
        assertTrue(TestStub.await(() -> text(screen.get(), R.id.txt_details_name).length() > 0));
        screen.recreate();
        // Read from the rebuilt activity, since the old one and its views are destroyed by
        // recreate.
        RecyclerView comments = screen.get().findViewById(R.id.album_eva_recycler);
        assertTrue(TestStub.await(() -> comments.getAdapter().getItemCount() > 0));
    }
}
