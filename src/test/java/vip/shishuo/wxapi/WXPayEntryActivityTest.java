/*
 * Tests that a successful WeChat pay response, given to the pay entry activity, closes both it and
 * the album pay screen, while the pay screen still answers unpaid with a toast and a false
 * paySuccess result.
 */
package vip.shishuo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vip.shishuo.activity.AlbumPayActivity;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultReachesThePayScreenWhichAnswersUnpaid() {
        AlbumPayActivity pay = Robolectric.buildActivity(AlbumPayActivity.class,
                new Intent().putExtra("albumName", "高效管理入门")).setup().get();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        // Runs the main-looper work that the response posts, before the screens' state is read.
        ShadowLooper.idleMainLooper();

        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        Intent result = Shadows.shadowOf(pay).getResultIntent();
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(result.getBooleanExtra("paySuccess", true));
    }
}
