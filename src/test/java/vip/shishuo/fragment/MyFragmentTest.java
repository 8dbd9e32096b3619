/*
 * Robolectric tests for MyFragment, attached to a bare FragmentActivity by host. They check the
 * logged-out header and its login entry, and the logged-in header with its name and avatar. They
 * also check which activity each entry row starts, that logout clears the stored token, and that a
 * nickname changed through MyInformationActivity and UpdateNickNameActivity reaches the header of
 * a fragment already showing. Login is set through TestStub.login on the application context
 * before host is called.
 */
package vip.shishuo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.activity.MyBuyActivity;
import vip.shishuo.activity.MyInformationActivity;
import vip.shishuo.activity.MySubActivity;
import vip.shishuo.activity.MyTwoCodeActivity;
import vip.shishuo.activity.MyWalletActivity;
import vip.shishuo.activity.UpdateNickNameActivity;
import vip.shishuo.my.activity.MyEarnActivity;
import vip.shishuo.my.activity.MyWorkActivity;
import vip.shishuo.my.shareforgift.RecommendForGiftActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /**
     * Application context; TestStub.login writes through it, and the test reads the
     * ShiShuoUserData preferences through it after logout.
     */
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
     * Builds a fresh host and attaches a new MyFragment with commitNow, so its views exist when
     * host returns; any login must happen before this call.
     */
    private FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        return host;
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the class of the activity the click started.
     * getNextStartedActivity takes the intent off Robolectric's queue, so repeated calls each see
     * only their own click. If nothing was started, reading the component throws a
     * NullPointerException.
     */
    private static Class<?> clickAndGetStarted(FragmentActivity a, int id) throws ClassNotFoundException {
        a.findViewById(id).performClick();
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutShowsLoginEntry() throws Exception {
        FragmentActivity a = host();
        assertEquals("登录/注册", text(a, R.id.txt_my_name));
        assertEquals(View.GONE, a.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(LoginActivity.class, clickAndGetStarted(a, R.id.ll_my_header));
    }

    @Test
    public void loggedInShowsUserAndEntriesAndLogsOut() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        FragmentActivity a = host();
        assertEquals("Alice", text(a, R.id.txt_my_name));
        ImageView avatar = a.findViewById(R.id.img_my_avatar);
        // Picasso hands its results over in 200 ms batches on the (paused) clock
        assertTrue("avatar loaded", TestStub.await(() -> {
            // Each poll advances the paused main looper by 50 ms so Picasso's batched delivery can
            // run. The avatar counts as loaded once its drawable is of Picasso's PicassoDrawable
            // class.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        }));
        // ids and screens are parallel arrays: the i-th row must start the i-th activity, so both
        // must keep the same order and length.
        int[] ids = {R.id.ll_my_header, R.id.txt_my_buy, R.id.txt_my_sub, R.id.txt_my_wallet, R.id.txt_my_earn,
                R.id.txt_my_recommend, R.id.txt_my_qrcode, R.id.txt_my_work};
        Class<?>[] screens = {MyInformationActivity.class, MyBuyActivity.class, MySubActivity.class,
                MyWalletActivity.class, MyEarnActivity.class, RecommendForGiftActivity.class,
                MyTwoCodeActivity.class, MyWorkActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i], clickAndGetStarted(a, ids[i]));
        }

        a.findViewById(R.id.btn_logout).performClick();
        // Gives the logout 50 ms to settle before checking that the header has reverted and the
        // token key is gone.
        TestStub.settle(50);
        assertEquals("登录/注册", text(a, R.id.txt_my_name));
        assertNull(app.getSharedPreferences("ShiShuoUserData", 0).getString("token", null));
    }

    @Test
    public void renamedNicknameShowsInHeader() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        FragmentActivity a = host();
        // The information screen's nickname row must start UpdateNickNameActivity. The edit screen
        // is then built directly, because Robolectric records started activities but does not
        // launch them.
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        info.findViewById(R.id.txt_update_nickname).performClick();
        assertEquals(UpdateNickNameActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        UpdateNickNameActivity edit = Robolectric.buildActivity(UpdateNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edt_nickname)).setText("爱丽丝");
        // Saving must update the name in the fragment built earlier without rebuilding it, and
        // must finish the edit screen.
        edit.findViewById(R.id.txt_right).performClick();
        assertTrue(TestStub.await(() -> "爱丽丝".equals(text(a, R.id.txt_my_name))));
        assertTrue(edit.isFinishing());
    }
}
