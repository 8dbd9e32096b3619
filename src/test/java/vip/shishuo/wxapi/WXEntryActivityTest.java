/*
 * Robolectric tests of the WeChat entry activity, where each test plays the WeChat app's part by
 * building WXEntryActivity and calling onResp with a prepared response. A SendAuth answer with a
 * code makes the app log in through the stub server, store the token and uid in the
 * ShiShuoUserData preferences and finish the login screen. A share answer reaches the share screen
 * as a toast, and a refused code stores nothing. The home tab's bell shows whether the app treats
 * the user as logged in.
 */
package vip.shishuo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.activity.MessageActivity;
import vip.shishuo.activity.MyTwoCodeActivity;
import vip.shishuo.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The preferences that the login writes; the tests read them after a login, or check that they
     * stayed empty.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        // Also runs after the share test, which logs in through TestStub.login without starting
        // the server.
        TestStub.stop();
    }

    /** The WeChat app's part: it answers the SendAuth request with a code. */
    private void authorize(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    @Test
    public void loginStoresTheUserAndClosesTheLoginScreen() throws Exception {
        TestStub.start();
        ActivityController<AppCompatActivity> main = Robolectric.buildActivity(AppCompatActivity.class).setup();
        RelativeLayout playLine = new RelativeLayout(main.get());
        playLine.setId(R.id.playLine);
        // An empty zero-sized view with the playLine id, so a lookup of that id in this activity
        // finds a view.
        main.get().addContentView(playLine, new ViewGroup.LayoutParams(0, 0));
        // commitNow attaches the fragment at once, so its views exist before the bell is tapped.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        // Logged out, the bell leads to the login screen.
        assertEquals(LoginActivity.class.getName(), bell(main.get()));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat).performClick();
        // The tap ends in this toast rather than a login; authorize then supplies the WeChat
        // reply.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        authorize("wxcode-alice");
        assertTrue(TestStub.await(login::isFinishing));
        // The stub server answers this code with token token-alice and uid 1, and the login stores
        // both.
        assertEquals("token-alice", prefs.getString("token", null));
        assertEquals(1, prefs.getInt("uid", 0));
        // Pauses and resumes the host, so the second tap comes after the screen has resumed with
        // the user stored.
        main.pause().resume();
        assertEquals(MessageActivity.class.getName(), bell(main.get()));
    }

    /** Taps the home tab's bell: the screen it opens. */
    private static String bell(AppCompatActivity main) {
        main.findViewById(R.id.notice_button).performClick();
        // Reads the intent the tap started on the host; this throws if the tap started nothing.
        return Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shareResultReachesTheShareScreen() {
        TestStub.login(RuntimeEnvironment.getApplication(), "tok", 42, "小明");
        MyTwoCodeActivity share = Robolectric.buildActivity(MyTwoCodeActivity.class).setup().get();
        share.findViewById(R.id.wechat_friends).performClick();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // The response goes to a new entry activity while the share screen is still open; idling
        // the looper lets the posted work run before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginStoresNothingAndSaysWhy() throws Exception {
        TestStub.start();
        // A code the stub server refuses: the app shows the server's message.
        authorize("no-such-code");
        assertTrue(TestStub.await(() -> "invalid code".equals(ShadowToast.getTextOfLatestToast())));
        // isEmpty holds only if no key at all was written.
        assertTrue(prefs.getAll().isEmpty());
    }
}
