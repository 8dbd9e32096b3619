/*
 * Robolectric tests that drive the app's audio playback from end to end against the stub server.
 * setUp starts the server, logs a user in and tells ShadowMediaPlayer that the audio URL lasts
 * 600000 ms with no preparation delay. Screens are built with Robolectric controllers and clicked,
 * and the app's startService intents queue on the shadow application until await hands them to one
 * AudioServer controller and waits for the MusicPlayer singleton to reach a play state on a given
 * good id. advance moves the main looper's clock, which is what makes playback positions grow. The
 * tests treat state 1 as playing, 2 as paused and 3 as stopped at the end of the free trial, as
 * their clock checks show.
 */
package vip.shishuo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import unnamed.MusicPlayer;
import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.AlbumGoodsActivity;
import vip.shishuo.index.activity.PlayActivity;
import vip.shishuo.model.SdGood;
import vip.shishuo.my.activity.PlayHistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The token the stub server knows this user by; markBought takes it to grant a purchase to the
     * same user.
     */
    private static final String TOKEN = "tok-play";
    private Application app;
    private StubServer server;
    private String audio;
    /**
     * Built from the first queued start intent and then reused, so every later intent reaches the
     * same service instance; it stays null in a test that never reaches await.
     */
    private ServiceController<AudioServer> service;
    /**
     * The last start id given to startCommand; each delivered intent takes the next one (1, 2, 3
     * and so on) within a test.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestStub.start();
        // Logs in as user 7 with this token, so the screens' requests are those of a signed-in
        // listener.
        TestStub.login(app, TOKEN, 7, "听众");
        // The only audio URL given media info below; the play strip test expects it back as the
        // urlPath extra.
        audio = server.url() + "/files/audio.mp3";
        // the media engine's part: the stand-in's audio file lasts 10 minutes and is ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void tearDown() {
        // service is only ever set inside await, so tests that play nothing skip this.
        if (service != null) {
            service.destroy();
        }
        TestStub.stop();
    }

    /** Runs each startService the app made on the one service (the host's part) until the player is in that state. */
    private void await(int state, int goodId) throws Exception {
        assertTrue("state " + state + " of " + goodId, TestStub.await(() -> {
            Intent intent;
            // Drains every start intent queued since the last check, so several taps between
            // checks are all delivered, in order.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    // The first intent both builds and creates the service; that same intent is
                    // then delivered by startCommand below, like every later one.
                    service = Robolectric.buildService(AudioServer.class, intent).create();
                }
                // withIntent makes onStartCommand see this intent, and ++startId gives it a fresh
                // id; the flags are 0.
                service.withIntent(intent).startCommand(0, ++startId);
            }
            SdGood good = MusicPlayer.getInstance().getCurrentGood();
            // This is true only when both the state and the current good match, so a wanted state
            // on a stale good does not end the wait, and a null good never matches.
            return MusicPlayer.getInstance().getPlayState() == state && good != null && good.getId() == goodId;
        }));
    }

    private static void advance(int seconds) {
        // Runs the main-looper tasks that fall due within that many seconds of simulated time;
        // from a fresh start, advance(3) puts playback at 3000 ms.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String text(android.app.Activity activity, int id) {
        // The id must name a TextView in this activity; any other view gives a ClassCastException,
        // and a missing one gives a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The album screen's programs tab: taps the episode at that position and opens the play screen it starts. */
    private AlbumGoodsActivity openEpisode(int albumId, int position) throws Exception {
        ActivityController<AlbumDetailsActivity> albumScreen = Robolectric.buildActivity(AlbumDetailsActivity.class,
                new Intent().putExtra("id", albumId)).setup();
        AlbumDetailsActivity album = albumScreen.get();
        // The episode list fills after the server answers, so this waits until the recycler exists
        // and has a holder laid out at that position before clicking it.
        assertTrue(TestStub.await(() -> album.findViewById(R.id.album_program_recycler) != null
                && ((RecyclerView) album.findViewById(R.id.album_program_recycler)).findViewHolderForAdapterPosition(position) != null));
        RecyclerView episodes = album.findViewById(R.id.album_program_recycler);
        episodes.findViewHolderForAdapterPosition(position).itemView.performClick();
        albumScreen.pause().stop().destroy(); // its strip's spinning cover would run frames that move the clock
        // The tap's intent is the album activity's next started activity; the play screen is built
        // from it and taken through setup, since Robolectric starts nothing by itself.
        return Robolectric.buildActivity(AlbumGoodsActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
    }

    @Test
    public void playsFromTheAlbumScreenAndTheScreenFollows() throws Exception {
        AlbumGoodsActivity screen = openEpisode(1, 0);
        // Episode 0 of album 1 is good 101.
        await(1, 101);
        advance(3);
        assertEquals("第1讲 职场沟通30讲（音频）", text(screen, R.id.txt_good_name));
        // Three seconds on the clock show as 00:03 here and as progress 3000 below, so the seek
        // bar counts milliseconds.
        assertEquals("00:03", text(screen, R.id.audio_time_current));
        // The expected total differs from the 600000 ms given to ShadowMediaPlayer in setUp.
        assertEquals("07:00", text(screen, R.id.audio_time_total));
        assertEquals(3000, ((SeekBar) screen.findViewById(R.id.seek_bar)).getProgress());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_buy_title).getVisibility());
        assertEquals("订阅", text(screen, R.id.btn_details_subscribe));
        assertEquals("", text(screen, R.id.btn_subscribe)); // the other play screen's button
    }

    @Test
    public void theTitleIconsFadeInAsThePageScrollsAndShowAtTheTop() throws Exception {
        AlbumGoodsActivity screen = openEpisode(1, 0);
        // Waits for a non-empty title, so the screen has its data before the scroll checks.
        assertTrue(TestStub.await(() -> text(screen, R.id.txt_good_name).length() > 0));
        screen.findViewById(R.id.play_scrollView).scrollTo(0, 10);
        float alpha = screen.findViewById(R.id.img_play_back).getAlpha();
        // A 10-pixel scroll leaves the back icon part-faded, strictly between 0 and 1.
        assertTrue("alpha " + alpha, alpha > 0 && alpha < 1);
        screen.findViewById(R.id.play_scrollView).scrollTo(0, 0);
        assertTrue(screen.findViewById(R.id.img_play_back).getAlpha() > 0);
    }

    @Test
    public void pausesAndResumes() throws Exception {
        AlbumGoodsActivity screen = openEpisode(1, 0);
        await(1, 101);
        advance(2);
        // img_play_start toggles: this first tap pauses playback, and the second tap resumes it.
        screen.findViewById(R.id.img_play_start).performClick();
        await(2, 101);
        advance(5);
        // Paused at two seconds, five more seconds on the clock leave the time at 00:02; after the
        // resume, one second gives 00:03, so the position holds while paused.
        assertEquals("00:02", text(screen, R.id.audio_time_current));
        screen.findViewById(R.id.img_play_start).performClick();
        await(1, 101);
        advance(1);
        assertEquals("00:03", text(screen, R.id.audio_time_current));
    }

    @Test
    public void goesToTheNextAndPreviousEpisodeOfTheAlbum() throws Exception {
        // Position 2 of album 1 is good 103.
        AlbumGoodsActivity screen = openEpisode(1, 2);
        await(1, 103);
        screen.findViewById(R.id.img_play_next).performClick();
        // Next moves from 103 to 104; the title and the 10:00 total are then checked for the new
        // episode.
        await(1, 104);
        assertTrue(TestStub.await(() -> text(screen, R.id.txt_good_name).startsWith("第4讲")));
        assertEquals("10:00", text(screen, R.id.audio_time_total));
        assertTrue(screen.findViewById(R.id.img_play_next).isEnabled());
        // the album's last episode: next takes the nextover path
        screen.findViewById(R.id.img_play_next).performClick();
        // Good 104 is the album's last, so after that tap the player is still playing 104.
        await(1, 104);
        // Runs the pending main-looper tasks, so the button's disabled state has been applied
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.findViewById(R.id.img_play_next).isEnabled());
        // img_play_forward steps back one episode, from 104 to 103.
        screen.findViewById(R.id.img_play_forward).performClick();
        await(1, 103);
        assertTrue(TestStub.await(() -> text(screen, R.id.txt_good_name).startsWith("第3讲")));
    }

    @Test
    public void seeks() throws Exception {
        AlbumGoodsActivity screen = openEpisode(1, 0);
        await(1, 101);
        SeekBar seekBar = screen.findViewById(R.id.seek_bar);
        // 120000 ms is two minutes into the media.
        seekBar.setProgress(120000);
        // setProgress from code does not call onStopTrackingTouch, so the test calls the listener
        // itself, as a finished drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        await(1, 101);
        advance(1);
        // 120000 plus one second of clock gives 121000, within 100 ms.
        assertEquals(121000, MusicPlayer.getInstance().getCurrentPosition(), 100);
        assertEquals("02:00", text(screen, R.id.audio_time_current));
    }

    @Test
    public void theTrialStopsAnUnboughtEpisodeEvenWhenTheClientSaysBought() throws Exception {
        // Position 1 of album 2 is good 202, which this user has not bought.
        AlbumGoodsActivity screen = openEpisode(2, 1);
        await(1, 202);
        assertEquals("免费试听60秒，收听完整版请", text(screen, R.id.txt_audition));
        advance(59);
        assertEquals(1, MusicPlayer.getInstance().getPlayState());
        advance(2);
        // At 59 s the player still plays; two more seconds pass the 60 s mark, and it stops in
        // state 3.
        assertEquals(3, MusicPlayer.getInstance().getPlayState());
        // The position is held at exactly 60000, the end of the trial, not at 61000.
        assertEquals(60000, MusicPlayer.getInstance().getCurrentPosition());

        // the history replay hands the episode over with buy=true: the server's answer still rules
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.play_history_recycler);
        // Child 0 is the newest entry, good 202, which was just played.
        list.getChildAt(0).performClick();
        await(1, 202);
        // The replay starts from 0, so 61 s passes the 60000 cap again and ends in state 3.
        advance(61);
        assertEquals(3, MusicPlayer.getInstance().getPlayState());

        // Marks album 2 as bought for this token on the server; only the server's answer changes,
        // not what the client sends.
        server.markBought(TOKEN, 2);
        list.getChildAt(0).performClick();
        await(1, 202);
        advance(61);
        assertEquals(1, MusicPlayer.getInstance().getPlayState());
        // Bought, the episode plays past the cap: 0 plus 61 s gives 61000 ms, still in state 1.
        assertEquals(61000, MusicPlayer.getInstance().getCurrentPosition(), 100);
    }

    @Test
    public void historyListsWhatWasPlayedAndReplaysIt() throws Exception {
        openEpisode(1, 0);
        await(1, 101);
        // A second episode of the same album gives two history entries.
        openEpisode(1, 1);
        await(1, 102);
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.play_history_recycler);
        assertEquals(2, list.getChildCount());
        // Newest first: child 0 is good 102, with its 08:00 total.
        assertEquals("第2讲 职场沟通30讲（音频）", ((TextView) list.getChildAt(0).findViewById(R.id.play_history_name)).getText());
        assertEquals("08:00", ((TextView) list.getChildAt(0).findViewById(R.id.play_history_time)).getText());
        // Child 1 is the older entry, good 101; the tap opens PlayActivity with goodId 101 and
        // plays it again.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("goodId", 0));
        await(1, 101);
    }

    @Test
    public void theNotificationButtonsDriveTheService() throws Exception {
        openEpisode(1, 0);
        await(1, 101);
        // Each tap sends a broadcast through the button's PendingIntent; await then delivers any
        // start intents this caused and waits for the state.
        notificationView().findViewById(R.id.iv_pause).performClick();
        await(2, 101);
        // iv_pause toggles: the first tap paused 101, and this one resumes it.
        notificationView().findViewById(R.id.iv_pause).performClick();
        await(1, 101);
        notificationView().findViewById(R.id.iv_next).performClick();
        await(1, 102);
        // The view is applied again from the notification now posted, so the title shows good 102.
        assertEquals("第2讲 职场沟通30讲（音频）", ((TextView) notificationView().findViewById(R.id.title)).getText());
    }

    /** The posted notification's layout; its buttons' PendingIntents send the broadcasts the receiver handles. */
    private View notificationView() {
        // getNotification returns the notification currently posted under id 666.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(666);
        // The RemoteViews are applied into a throwaway FrameLayout to get real views that can be
        // searched and clicked.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void thePlayStripShowsTheLastEpisodeAndOpensThePlayScreen() throws Exception {
        openEpisode(1, 1);
        await(1, 102);
        // Built and created by hand, outside await, so no queued start intent drives it.
        ServiceController<PlayLineService> strip = Robolectric.buildService(PlayLineService.class).create();
        advance(1); // it listens one second after it starts
        app.sendBroadcast(new Intent("showBottomLine"));
        // Runs the main-looper work, so the broadcast is handled before the window manager is
        // read.
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl overlays = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View line = overlays.getViews().get(overlays.getViews().size() - 1); // over the play screen's window
        assertEquals("第2讲 职场沟通30讲（音频）", ((TextView) line.findViewById(R.id.current_play_good_name)).getText());
        assertEquals("08:00", ((TextView) line.findViewById(R.id.audio_time_total)).getText());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) line.getLayoutParams()).type);
        line.findViewById(R.id.playLine).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumGoodsActivity.class.getName(), opened.getComponent().getClassName());
        // The strip opens the play screen with the episode's audio URL, the same one given media
        // info in setUp.
        assertEquals(audio, opened.getStringExtra("urlPath"));
        app.sendBroadcast(new Intent("hideBottomLine"));
        ShadowLooper.idleMainLooper();
        // hideBottomLine removes that exact view from the window manager.
        assertFalse(overlays.getViews().contains(line));
        strip.destroy();
    }

    @Test
    public void thePlayStripStoppedInItsFirstSecondNeverListens() {
        // Destroyed within its first second, before the one-second delay ends.
        Robolectric.buildService(PlayLineService.class).create().destroy();
        advance(1);
        app.sendBroadcast(new Intent("showBottomLine"));
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl overlays = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The broadcast, sent after the delay, adds no overlay view.
        assertTrue(overlays.getViews().isEmpty());
    }
}
