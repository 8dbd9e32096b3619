package vip.shishuo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        authorize("wxcode-alice");
        assertTrue(TestStub.await(login::isFinishing));
        assertEquals("token-alice", prefs.getString("token", null));
        assertEquals(1, prefs.getInt("uid", 0));
    }

    @Test
    public void refusedLoginStoresNothingAndSaysWhy() throws Exception {
        TestStub.start();
        authorize("no-such-code");
        assertTrue(TestStub.await(() -> "invalid code".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(prefs.getAll().isEmpty());
    }
}
