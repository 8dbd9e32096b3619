/*
 * Robolectric tests for the wallet, earnings and recharge screens. Each screen is built after
 * TestStub.login and checked by waiting on shown text or toasts through awaitText and awaitToast.
 * walletShows builds a new wallet screen on every call, so each balance check sees a newly loaded
 * figure. The tests cover paging of the earnings log with retries after failed loads, and moving
 * earnings into the wallet. They also cover a recharge that ends unpaid, and a token the server
 * treats as expired, which must clear the stored token and lead to login.
 */
package vip.shishuo.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.AccountRechargeActivity;
import vip.shishuo.activity.ConsumeRecordActivity;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.activity.MyWalletActivity;
import vip.shishuo.my.activity.MyEarnActivity;

/** Wallet, earnings and recharge on the stand-in's data (Alice: 12.50 earned, 30.00 in the wallet). */
@RunWith(RobolectricTestRunner.class)
public class MyMoneyTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestStub.start();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /**
     * Polls until the TextView with the given id shows exactly that text, and returns the await
     * result for the caller to assert.
     */
    private static boolean awaitText(Activity a, int id, String text) throws Exception {
        return TestStub.await(() -> ((TextView) a.findViewById(id)).getText().toString().equals(text));
    }

    /**
     * ShadowToast reports only the latest toast, so a toast with the same text left over from an
     * earlier step also satisfies this.
     */
    private static boolean awaitToast(String text) throws Exception {
        return TestStub.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean walletShows(String balance) throws Exception {
        return awaitText(Robolectric.buildActivity(MyWalletActivity.class).setup().get(), R.id.txt_my_balance, balance);
    }

    @Test
    public void movingEarningsToTheWalletChangesBothFigures() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        Activity earn = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        // Alice's total earnings are 12.50.
        assertTrue(awaitText(earn, R.id.txt_count_earn, "累计收益：12.50元"));
        RecyclerView logs = earn.findViewById(R.id.my_earn_recycler);
        // The income log has 12 entries: a full page of 10, then 2 more by load-more.
        assertTrue(TestStub.await(() -> logs.getAdapter().getItemCount() == 10));
        ((RefreshLayout) earn.findViewById(R.id.my_earn_refresh)).autoLoadmore();
        assertTrue(TestStub.await(() -> logs.getAdapter().getItemCount() == 12));
        assertTrue(walletShows("30.00"));

        // Clicking the title bar's right action and confirming moves the 12.50 of earnings into
        // the wallet: 30.00 + 12.50 = 42.50. A new earnings screen then shows 0.00.
        earn.findViewById(R.id.txt_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitToast("提取成功"));

        assertTrue(walletShows("42.50"));
        Activity again = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        assertTrue(awaitText(again, R.id.txt_count_earn, "累计收益：0.00元"));
    }

    @Test
    public void aFailedLoadMoreCanBeTriedAgain() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        Activity earn = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        RecyclerView logs = earn.findViewById(R.id.my_earn_recycler);
        assertTrue(TestStub.await(() -> logs.getAdapter().getItemCount() == 10));
        // Only the load-more request fails, because the first page is already loaded.
        TestStub.server.fail("getUserIncome", 500);
        RefreshLayout refresh = earn.findViewById(R.id.my_earn_refresh);
        refresh.autoLoadmore();
        assertTrue(awaitToast("数据获取失败"));
        TestStub.server.recover("getUserIncome");
        // autoLoadmore returning true shows the layout accepts another load-more after the
        // failure, and the retry brings the list to 12.
        assertTrue(refresh.autoLoadmore());
        assertTrue(TestStub.await(() -> logs.getAdapter().getItemCount() == 12));
    }

    @Test
    public void earningsLoadMoreAfterAFailure() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        // The first income request fails, so this screen never gets a full first page, and
        // autoLoadmore must return false on it.
        TestStub.server.fail("getUserIncome", 0);
        // This test builds vip.shishuo.activity.MyEarnActivity, a different class from the
        // vip.shishuo.my.activity.MyEarnActivity used above.
        Activity failed = Robolectric.buildActivity(vip.shishuo.activity.MyEarnActivity.class).setup().get();
        assertTrue(awaitToast("数据获取失败"));
        assertFalse(((RefreshLayout) failed.findViewById(R.id.my_earn_refresh)).autoLoadmore());

        TestStub.server.recover("getUserIncome");
        Activity earn = Robolectric.buildActivity(vip.shishuo.activity.MyEarnActivity.class).setup().get();
        RecyclerView logs = earn.findViewById(R.id.my_earn_recycler);
        assertTrue(TestStub.await(() -> logs.getAdapter() != null && logs.getAdapter().getItemCount() == 10));
        RefreshLayout refresh = earn.findViewById(R.id.my_earn_refresh);
        TestStub.server.fail("getUserIncome", 500);
        refresh.autoLoadmore();
        // Two toasts in all: the first screen's load failure and this load-more's failure.
        assertTrue(TestStub.await(() -> ShadowToast.shownToastCount() == 2));
        TestStub.server.recover("getUserIncome");
        refresh.autoLoadmore();
        assertTrue(TestStub.await(() -> logs.getAdapter().getItemCount() == 12));
    }

    @Test
    public void rechargeAnswersUnpaidAndTheBalanceStays() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.btn_recharge).performClick();
        assertEquals(AccountRechargeActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        Activity recharge = Robolectric.buildActivity(AccountRechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.edt_recharge_money)).setText("10");
        recharge.findViewById(R.id.btn_wechat_pay).performClick();
        assertTrue(awaitToast("未支付"));
        assertTrue(walletShows("30.00"));
    }

    @Test
    public void expiredTokenTakesTheLoginExpiredPath() throws Exception {
        // The expired token is logged in as user 9.
        TestStub.login(app, "token-expired", 9, "Old");
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertTrue(awaitToast("登录已过期请重新登录！"));
        // The wallet must finish itself, start LoginActivity and remove the token from
        // ShiShuoUserData.
        assertTrue(wallet.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getSharedPreferences("ShiShuoUserData", 0).getString("token", null));
    }

    @Test
    public void consumptionRecordsWithAnExpiredTokenAskForLogin() throws Exception {
        TestStub.login(app, "token-expired", 9, "Old");
        Activity records = Robolectric.buildActivity(ConsumeRecordActivity.class).setup().get();
        assertTrue(awaitToast("登录已过期请重新登录！"));
        assertTrue(records.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }
}
