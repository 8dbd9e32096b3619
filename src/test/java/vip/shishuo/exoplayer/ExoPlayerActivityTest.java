/*
 * Drives the video player screen from launch, through a fullscreen round trip, to the evaluation
 * button, against the local stub server that TestStub starts and stops around each test. The
 * intent carries album and good ids, a video URL on that server and an album name. The test then
 * checks the two tabs, the course intro fetched from the server and the portrait layout, and how a
 * fullscreen click changes the requested orientation, the window flags and the action bar.
 * Robolectric does not rotate by itself, so each orientation request is followed by setting the
 * matching qualifier and sending a configuration change.
 */
package vip.shishuo.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.index.activity.OrderCommentActivity;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void opensWithTabsTogglesFullscreenAndEvaluates() throws Exception {
        String url = TestStub.start().url();
        Intent intent = new Intent().putExtra("albumId", 2).putExtra("goodId", 201)
                .putExtra("urlPath", url + "/files/video_mp4_.mp4").putExtra("albumName", "高效管理入门");
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        ExoPlayerActivity activity = controller.get();

        TabLayout tabs = activity.findViewById(R.id.mv_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("课程介绍", tabs.getTabAt(0).getText().toString());
        assertEquals("精选评论", tabs.getTabAt(1).getText().toString());
        TextView intro = activity.findViewById(R.id.txt_course_intro);
        // The intro arrives from the server asynchronously, so await polls until the text contains
        // it instead of reading it once.
        assertTrue(TestStub.await(() -> intro.getText().toString().contains("周老师主讲的高效管理入门")));
        View pages = activity.findViewById(R.id.mv_viewpager); // portrait: the tabs' pages show below the player
        // Both views must be laid out: a positive height and a top below the player's bottom mean
        // the pages sit under the player.
        assertTrue(pages.getHeight() > 0 && pages.getTop() > activity.findViewById(R.id.exo_player_view_parent).getBottom());

        activity.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Fullscreen is checked as one bit in the window flags, since other flags may be set too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        controller.configurationChange(land);
        assertTrue(controller.get() == activity); // configChanges keep the activity and its player
        assertEquals(View.GONE, activity.findViewById(R.id.mv_actionbar).getVisibility());

        activity.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mv_actionbar).getVisibility());

        activity.findViewById(R.id.mv_bottom_eva).performClick();
        Intent eva = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), eva.getComponent().getClassName());
        // Type 2 and goodId 201 show that the editor is opened for this good, with the id taken
        // from the launching intent.
        assertEquals(2, eva.getIntExtra("type", 0));
        assertEquals(201, eva.getIntExtra("goodId", 0));
    }
}
