/*
 * Robolectric tests of the two demo players, which run on ShadowMediaPlayer instead of real
 * decoding. video starts the StubServer and registers its video URL with media info of 90000 ms
 * duration and a 100 ms preparation delay, so preparation ends only after the main looper clock
 * passes 100 ms. Tests read each activity's private mediaPlayer field by reflection to check the
 * player state, so they rely on that field name.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.model.SdGood;

@RunWith(RobolectricTestRunner.class)
public class DemoVideoActivitiesTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /**
     * Starts the server as a side effect; tearDown stops it, and stop also copes with a test that
     * never started one.
     */
    private static String video() throws Exception {
        String url = TestStub.start().url() + "/files/video_mp4_.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 100));
        return url;
    }

    @Test
    public void demoVideoPlaysPausesAndStops() throws Exception {
        SdGood good = new SdGood();
        good.setUrlPath(video());
        Demo_VideoActivity activity = Robolectric.buildActivity(Demo_VideoActivity.class,
                new Intent().putExtra("sdGood", good)).setup().get();
        Button play = activity.findViewById(R.id.btn_play);
        Button pause = activity.findViewById(R.id.btn_pause);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);

        // Advancing 2100 ms passes the 100 ms preparation, so playback has begun and has about two
        // seconds of progress to report.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse(play.isEnabled());
        // The seek bar's maximum is the 90000 ms duration registered for the URL.
        assertEquals(90000, seekBar.getMax());
        assertTrue(TestStub.await(() -> seekBar.getProgress() >= 2000));

        // Pause toggles: the first tap pauses and relabels the button, the second resumes.
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
        pause.performClick();
        assertEquals("继续播放", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_stop).performClick();
        assertTrue(play.isEnabled());
    }

    @Test
    public void demoVideoReleasesThePlayerItReplacesOrLeaves() throws Exception {
        SdGood good = new SdGood();
        good.setUrlPath(video());
        ActivityController<Demo_VideoActivity> screen = Robolectric.buildActivity(Demo_VideoActivity.class,
                new Intent().putExtra("sdGood", good)).setup();
        MediaPlayer loading = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        Button play = screen.get().findViewById(R.id.btn_play);
        assertTrue(play.isEnabled());
        // Play is tapped before the clock moves, while the first player is still preparing; the
        // player it replaces must be released, reaching END.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(loading).getState());

        // This advance lets the new player finish preparing and start.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        MediaPlayer playing = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(playing).getState());
        screen.get().findViewById(R.id.img_back).performClick();
        // Going through pause, stop and destroy must release the player that was playing.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(playing).getState());
    }

    @Test
    public void demoMediaPlaysTypedUrl() throws Exception {
        String url = video();
        Demo_Media_ComeFrontActivity activity = Robolectric.buildActivity(Demo_Media_ComeFrontActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.filename)).setText(url);
        activity.findViewById(R.id.playbutton).performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player).getState());

        activity.findViewById(R.id.pausebutton).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, Shadows.shadowOf(player).getState());
        // Reset starts playback again once the looper runs, so the state goes back to STARTED.
        activity.findViewById(R.id.resetbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player).getState());
        activity.findViewById(R.id.stopbutton).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, Shadows.shadowOf(player).getState());
    }

    @Test
    public void demoMediaMissingFileSaysSo() {
        Demo_Media_ComeFrontActivity activity = Robolectric.buildActivity(Demo_Media_ComeFrontActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.filename)).setText("no_such_video.mp4");
        activity.findViewById(R.id.playbutton).performClick();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }
}
