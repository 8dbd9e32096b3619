/*
 * Robolectric tests for the account list screens, with Alice logged in as user 1 in setUp.
 * Purchases and subscriptions are paged: the first page holds 10 rows and load-more adds the rest,
 * which assertPages checks. Purchases are seeded with server.markBought and subscriptions with
 * SubscribeDao.saveAll. Other tests check that a subscription made on an album screen reaches the
 * already open subscriptions list, and that the subscriptions screen keeps one fragment when
 * recreated. The rest check the row counts of the invitation, recharge and consumption lists.
 */
package vip.shishuo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.SubscribeDao;
import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.ConsumeRecordActivity;
import vip.shishuo.activity.MyBuyActivity;
import vip.shishuo.activity.MySubActivity;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.my.activity.MyRecommendActivity;
import vip.shishuo.my.activity.MySubscribeActivity;
import vip.shishuo.my.activity.MyWorkActivity;
import vip.shishuo.my.activity.RechargeRecordActivity;

/** The account lists on the stand-in's data, signed in as its user Alice. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestStub.start();
        TestStub.login(app, "token-alice", 1, "Alice");
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /**
     * Polls until the list's adapter is set and holds exactly the given number of items; that
     * number goes into the failure message.
     */
    private static void awaitRows(Activity a, int recyclerId, int rows) throws Exception {
        RecyclerView list = a.findViewById(recyclerId);
        assertTrue(rows + " rows", TestStub.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
    }

    /** The first page, then the second one through load-more. */
    private static void assertPages(Activity a, int refreshId, int recyclerId, int total) throws Exception {
        // The full first page of 10 is what lets load-more fetch page two, so total must be above
        // 10: for example, 11 items give 10 rows, then 11.
        awaitRows(a, recyclerId, 10);
        ((RefreshLayout) a.findViewById(refreshId)).autoLoadmore();
        awaitRows(a, recyclerId, total);
    }

    @Test
    public void myPurchasesListBoughtAlbumsByPage() throws Exception {
        // Eleven purchases, one more than a page, so page two holds a single row.
        for (int id = 1; id <= 11; id++) {
            TestStub.server.markBought("token-alice", id);
        }
        Activity a = Robolectric.buildActivity(MyBuyActivity.class).setup().get();
        assertPages(a, R.id.my_buy_refresh, R.id.my_buy_recycler, 11);
    }

    private static void awaitToast(String text) throws Exception {
        assertTrue(text, TestStub.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void myPurchasesRecoverFromAFailedFirstLoadAndAShortPage() throws Exception {
        // The first order request fails with status 500, so the screen opens with the error toast
        // and no rows.
        TestStub.server.fail("getUserOrder", 500);
        Activity a = Robolectric.buildActivity(MyBuyActivity.class).setup().get();
        awaitToast("数据请求失败！");
        TestStub.server.recover("getUserOrder");
        TestStub.server.markBought("token-alice", 1);
        RefreshLayout refresh = a.findViewById(R.id.my_buy_refresh);
        // A refresh after recovery lists the one bought album, and the progress bar must be hidden
        // once that short page is shown.
        refresh.autoRefresh();
        awaitRows(a, R.id.my_buy_recycler, 1);
        assertEquals(View.GONE, a.findViewById(R.id.ll_progressbar).getVisibility());
        // Ten more purchases make 11 in all. A refresh must replace the short list with a full
        // page of 10, and load-more then adds the 11th.
        for (int id = 2; id <= 11; id++) {
            TestStub.server.markBought("token-alice", id);
        }
        refresh.autoRefresh();
        awaitRows(a, R.id.my_buy_recycler, 10);
        refresh.autoLoadmore();
        awaitRows(a, R.id.my_buy_recycler, 11);
    }

    @Test
    public void mySubscriptionsListLocalSubscriptionsByPage() throws Exception {
        List<SdUserSub> subs = new ArrayList<>();
        // Eleven local subscriptions for user 1, album ids 1 to 11, with subTime set to 1600000000
        // plus the id so each has a distinct time.
        for (int id = 1; id <= 11; id++) {
            SdUserSub s = new SdUserSub();
            s.setId(id);
            s.setUserId(1);
            s.setAlbumId(id);
            s.setSubTime(1600000000 + id);
            subs.add(s);
        }
        new SubscribeDao(app).saveAll(subs);
        Activity a = Robolectric.buildActivity(MySubActivity.class).setup().get();
        // The subscriptions screen uses the lecture_left refresh and list ids.
        assertPages(a, R.id.lecture_left_refresh, R.id.lecture_left_recycler, 11);

        // a subscription made on an album's screen: every page is read again, none from the cache
        Intent album = new Intent(app, AlbumDetailsActivity.class).putExtra("id", 12);
        // Album 12's detail screen; the test waits for its name before clicking subscribe.
        Activity details = Robolectric.buildActivity(AlbumDetailsActivity.class, album).setup().get();
        assertTrue(TestStub.await(() -> ((android.widget.TextView) details.findViewById(R.id.txt_details_name)).length() > 0));
        details.findViewById(R.id.ll_details_sub).performClick();
        awaitToast("订阅成功！");
        // The list opened earlier must now reach 12 rows through the same path of 10 rows, then
        // load-more.
        assertPages(a, R.id.lecture_left_refresh, R.id.lecture_left_recycler, 12);
    }

    @Test
    public void mySubscriptionsScreenKeepsOneListWhenRecreated() {
        // Recreating must not leave a second list fragment behind.
        MySubscribeActivity a = Robolectric.buildActivity(MySubscribeActivity.class).setup().recreate().get();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void invitedUsersAreListed() throws Exception {
        Activity a = Robolectric.buildActivity(MyRecommendActivity.class).setup().get();
        awaitRows(a, R.id.my_recommend_recycler, 4);
    }

    @Test
    public void rechargeAndConsumptionRecordsAreListed() throws Exception {
        awaitRows(Robolectric.buildActivity(RechargeRecordActivity.class).setup().get(), R.id.recharge_record_recycler, 2);
        // The consumption screen uses the same recycler id as the recharge screen.
        awaitRows(Robolectric.buildActivity(ConsumeRecordActivity.class).setup().get(), R.id.recharge_record_recycler, 2);
    }

    @Test
    public void myWorksShowsNoAlbum() {
        Activity a = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // Alice has no albums of her own, so the empty-state view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_my_album).getVisibility());
    }
}
