/*
 * Robolectric test for DhmActivity, run without the test server. It checks the title and that the
 * frame starts on AlbumFragment. It then checks that clicking the activity's vipTab and albumTab
 * fields shows one fragment and hides the other. Pending transactions are executed after each
 * click so visibility is read once the switch is done.
 */
package vip.shishuo.index.dhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AlbumFragment;
import unnamed.VipFragment;
import vip.shishuo.R;

@RunWith(RobolectricTestRunner.class)
public class DhmActivityTest {

    @Test
    public void redemptionCentreOpensOnAlbumsAndSwitchesTabs() {
        DhmActivity activity = Robolectric.buildActivity(DhmActivity.class).setup().get();
        assertEquals("兑换中心", ((TextView) activity.findViewById(R.id.txt_title_name)).getText().toString());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_dhm);
        assertTrue(shown instanceof AlbumFragment);

        activity.vipTab.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The VIP fragment is taken as the second entry of the manager's list, which relies on it
        // being added after the album fragment.
        Fragment vip = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(vip instanceof VipFragment);
        assertTrue(vip.isVisible());
        assertFalse(shown.isVisible());

        activity.albumTab.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown.isVisible());
        assertFalse(vip.isVisible());
    }
}
