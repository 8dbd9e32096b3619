/*
 * Robolectric tests for AlbumActivity, opened with album id 2 in the "id" extra. One test waits
 * for the name to load, then checks the album's text fields, the third tab's title and the five
 * rows of its program list. The other makes the first album request fail with status 500 and waits
 * for the error toast. It then checks that a refresh after recovery loads the album. TestStub is
 * started inside each test so failures can be set before the activity is built.
 */
package vip.shishuo.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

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
public class AlbumActivityTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void showsTheSameAlbumWithItsTabs() throws Exception {
        TestStub.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("id", 2);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.txt_details_name);
        // The name stays empty until the album data arrives, so a non-empty name marks the load as
        // done.
        assertTrue(TestStub.await(() -> name.getText().length() > 0));

        assertEquals("高效管理入门", name.getText().toString());
        assertEquals("周老师主讲的高效管理入门，共5讲。", ((TextView) activity.findViewById(R.id.txt_album_sub_title)).getText().toString());
        assertEquals("共5课", ((TextView) activity.findViewById(R.id.goods_count_maybe)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout_down);
        // getTabAt(2) is the third tab.
        assertEquals("评价", tabs.getTabAt(2).getText().toString());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.album_program_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aPullAfterAFailedFirstLoadShowsTheAlbum() throws Exception {
        TestStub.start();
        TestStub.server.fail("getAlbumById", 500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("id", 2);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        assertTrue(TestStub.await(() -> "网络连接错误！".equals(ShadowToast.getTextOfLatestToast())));
        // The cover is clicked while no album is loaded, with no assertion after it; the test goes
        // on only if the click throws nothing.
        activity.findViewById(R.id.img_details_cover).performClick();
        TestStub.server.recover("getAlbumById");
        ((RefreshLayout) activity.findViewById(R.id.goods_more_refresh)).autoRefresh();
        TextView name = activity.findViewById(R.id.txt_details_name);
        assertTrue(TestStub.await(() -> name.getText().length() > 0));
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.album_program_recycler)).getAdapter().getItemCount());
    }
}
