/*
 * Drives the hot-list screen under Robolectric against the TestStub server. It opens the screen
 * with a title and a list URL in the intent and checks the title. It then waits for a first page
 * of ten rows and one load-more that brings the list to fourteen, after which a further load-more
 * is refused.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vip.shishuo.R;
import vip.shishuo.TestStub;

@RunWith(RobolectricTestRunner.class)
public class HomeHotActivityTest {

    @After
    public void tearDown() {
        // Stopping the server after every test keeps one test's server from answering the next
        // test's requests.
        TestStub.stop();
    }

    @Test
    public void moreListPagesByTenAndStops() throws Exception {
        TestStub.start();
        Intent intent = new Intent().putExtra("titleName", "近期新品")
                .putExtra("url", "http://app-server.example/project/api/moreRecent");
        HomeHotActivity activity = Robolectric.buildActivity(HomeHotActivity.class, intent).setup().get();
        assertEquals("近期新品", ((TextView) activity.findViewById(R.id.txt_title_name)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.hot_recycler);
        assertTrue(TestStub.await(() -> list.getAdapter().getItemCount() == 10));

        SmartRefreshLayout refresh = activity.findViewById(R.id.hot_refresh);
        assertTrue(refresh.autoLoadmore());
        // Fourteen rather than twenty means the second page held only four rows, so the following
        // autoLoadmore must return false because there is nothing left to page.
        assertTrue(TestStub.await(() -> list.getAdapter().getItemCount() == 14));
        assertFalse(refresh.autoLoadmore());
    }
}
