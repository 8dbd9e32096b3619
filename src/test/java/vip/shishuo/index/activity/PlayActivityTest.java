/*
 * Robolectric test for PlayActivity, opened on album 1 and episode 101 with prevOver and nextOver
 * set, while the server fails the episode request with status 500. After the failure toast,
 * clicking the favourite button must leave its label empty.
 */
package vip.shishuo.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vip.shishuo.R;
import vip.shishuo.TestStub;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void theFavouriteButtonWaitsForTheEpisode() throws Exception {
        TestStub.start();
        TestStub.server.fail("getGoods", 500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("albumId", 1)
                .putExtra("goodId", 101).putExtra("prevOver", true).putExtra("nextOver", true);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // Waits for the toast reporting the failed episode load before the button is touched.
        assertTrue(TestStub.await(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast())));
        Button favourite = activity.findViewById(R.id.btn_subscribe);
        favourite.performClick();
        assertEquals("", favourite.getText().toString());
    }
}
