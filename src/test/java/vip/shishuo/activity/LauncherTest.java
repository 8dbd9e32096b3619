/*
 * Launches the app the way the home screen does and follows its start-up flows end to end. These
 * are tab switching, sign-out, the play strip fed by the audio service, purchase marks on the find
 * tab, the version check with its download, a banner without a link, an offline start and the
 * first-run agreement of the second main screen class. setUp starts the TestStub server for every
 * test. Tests that need changed data restart it through serve, which writes an edited copy of
 * data.json into target/update-data and points the stubserver.data property at it. That is why
 * tearDown clears the property as well as stopping the server.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.fragment.LectureFragmentTest;
import vip.shishuo.model.SdGood;
import vip.shishuo.server.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The Robolectric application, used for sign-in, for launcher resolution and for the shadows
     * that record the activities and services it starts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestStub.start();
    }

    @After
    public void tearDown() {
        TestStub.stop();
        // Without this, later tests in the same run would keep reading the rewritten copy that
        // serve left behind instead of the default data.
        System.clearProperty("stubserver.data");
    }

    /**
     * Asserts first that the launcher intent resolves to MainActivity, so a manifest change that
     * moves the launcher entry fails here instead of quietly testing another screen. It then
     * builds and sets up that activity with the same intent.
     */
    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Finds the fragment the activity added under this tag; the result is null for a tab that was
     * never opened.
     */
    private static Fragment shown(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startsOnTheHomeTabWithTheCategoriesAndEachTabOpens() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // The five tabs are built from the categories the server returns, so they are awaited; the
        // fifth, at index 4, must read 艺术.
        assertTrue(TestStub.await(() -> tabs.getTabCount() == 5));
        assertEquals("艺术", tabs.getTabAt(4).getText().toString());

        // Each row pairs a readable tab name, used as the assertion message, with the fragment tag
        // expected after clicking the entry at the same index of ids, so the two arrays must stay
        // in the same order. Home comes last, so its fragment must become visible again after the
        // others hid it.
        String[][] tabsAndTags = {{"rb_lecture", "STUDY_FRAGMENT"}, {"rb_find", "FIND_FRAGMENT"}, {"rb_my", "MY_FRAGMENT"},
                {"rb_home", "HOME_FRAGMENT"}};
        int[] ids = {R.id.rb_lecture, R.id.rb_find, R.id.rb_my, R.id.rb_home};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Lets the click's fragment transaction run before the tag lookup; without it the
            // fragment could still be missing or hidden.
            TestStub.settle(100);
            Fragment fragment = shown(activity, tabsAndTags[i][1]);
            assertTrue(tabsAndTags[i][0], fragment != null && fragment.isVisible());
        }
    }

    @Test
    public void afterSignOutTheMessageBellAsksForLogin() throws Exception {
        // Signing in first makes the my tab offer a working sign-out. After signing out, the bell
        // on the home tab must start LoginActivity.
        TestStub.login(app, "token-alice", 1, "Alice");
        MainActivity activity = launch();
        activity.findViewById(R.id.rb_my).performClick();
        TestStub.settle(100);
        activity.findViewById(R.id.btn_logout).performClick();
        activity.findViewById(R.id.rb_home).performClick();
        TestStub.settle(100);
        activity.findViewById(R.id.notice_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlayStripFollowsPlaybackStartedFromAnAlbum() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        String audio = TestStub.server.url() + "/files/audio.mp3";
        // Registers the audio URL with ShadowMediaPlayer so it can be prepared. 420000 ms is 7
        // minutes, which is why the total time must read 07:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(420000, 0));
        MainActivity activity = launch();
        ArrayList<SdGood> list = new ArrayList<>();
        SdGood good = new SdGood();
        good.setId(101);
        good.setAlbumId(1);
        good.setUrlPath(audio);
        list.add(good);
        // Starts AudioServer directly with ACTION_PLAY, a one-item list and position 0. The
        // running MainActivity must pick up the playback without being touched.
        Intent play = new Intent(app, AudioServer.class).setAction("ACTION_PLAY").putExtra("goodList", list)
                .putExtra("position", 0);
        Robolectric.buildService(AudioServer.class, play).create().startCommand(0, 1);
        TextView name = activity.findViewById(R.id.current_play_good_name);
        assertTrue(TestStub.await(() -> name.getText().length() > 0));
        // The SdGood built above sets no name, so this title can only come from the server's data
        // for good 101 or album 1.
        assertEquals("第1讲 职场沟通30讲（音频）", name.getText().toString());
        assertEquals("07:00", ((TextView) activity.findViewById(R.id.audio_time_total)).getText().toString());
        activity.finish();
        assertEquals(View.VISIBLE, launch().findViewById(R.id.playLine).getVisibility()); // the next start shows it
    }

    /** The purchases list tells the device what the user bought; the find tab marks it, for that user only. */
    @Test
    public void theFindTabMarksTheAlbumsTheUserBought() throws Exception {
        TestStub.login(app, "token-alice", 1, "Alice");
        TestStub.server.markBought("token-alice", 12);   // 时间管理, the paid list's second row
        MainActivity activity = launch();
        activity.findViewById(R.id.rb_my).performClick();
        TestStub.settle(100);
        activity.findViewById(R.id.txt_my_buy).performClick();
        // Robolectric does not start the next activity by itself, so the purchase screen is built
        // from the intent that the my tab queued.
        MyBuyActivity buys = Robolectric.buildActivity(MyBuyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // One bought row confirms that the purchase list reached the device before the find tab is
        // checked.
        assertTrue(TestStub.await(() -> LectureFragmentTest.rows(buys, R.id.my_buy_recycler) == 1));
        buys.finish();
        activity.findViewById(R.id.rb_find).performClick();
        assertTrue(TestStub.await(() -> LectureFragmentTest.rows(activity, R.id.find_left_recycler) == 8));
        RecyclerView list = activity.findViewById(R.id.find_left_recycler);
        // Position 1 is the list's second row, where the price label must be replaced by 已购.
        assertEquals("已购", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.find_left_price)).getText().toString());
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
        // exactly the number of 已购 marks. It must be 1, so no other album is marked.
        assertEquals(1, LectureFragmentTest.texts(list).split("已购", -1).length - 1);

        // A second sign-in on the same device must not inherit the first user's purchase marks.
        TestStub.login(app, "token-bob", 2, "Bob");
        MainActivity bobs = launch();
        bobs.findViewById(R.id.rb_find).performClick();
        assertTrue(TestStub.await(() -> LectureFragmentTest.rows(bobs, R.id.find_left_recycler) == 8));
        assertFalse(LectureFragmentTest.texts(bobs.findViewById(R.id.find_left_recycler)).contains("已购"));
    }

    /** The stand-in's data offering version 2.0 (optionally forced). */
    private void offerUpdate(boolean forced) throws Exception {
        // Raises versionCode from 0 to 5 so the app sees a newer build, and sets upgradeConstraint
        // to the forced flag.
        serve("\"versionCode\": 0", "\"versionCode\": 5", "\"upgradeConstraint\": false", "\"upgradeConstraint\": " + forced);
    }

    /** Restarts the stand-in on its data with these (text, replacement) pairs, serving update.apk. */
    private void serve(String... replace) throws Exception {
        // The running server is stopped first so that the restart below serves the rewritten data.
        TestStub.stop();
        File dir = new File("target/update-data");
        // mkdirs also creates target/update-data; when the folders already exist it returns false,
        // which is ignored.
        new File(dir, "files").mkdirs();
        // REPLACE_EXISTING lets repeated runs overwrite the copy, and it restores the file after a
        // test has deleted it.
        Files.copy(new File("stubs/stubserver/files/update.apk").toPath(), new File(dir, "files/update.apk").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String data = new String(Files.readAllBytes(new File("stubs/stubserver/data.json").toPath()), StandardCharsets.UTF_8);
        // replace is read in (text, replacement) pairs, so its length must be even; an odd length
        // throws on the missing replacement. Pairs apply in order and replace every occurrence, so
        // a later pair sees the result of the earlier ones.
        for (int i = 0; i < replace.length; i += 2) {
            data = data.replace(replace[i], replace[i + 1]);
        }
        Files.write(new File(dir, "data.json").toPath(), data.getBytes(StandardCharsets.UTF_8));
        // The property is set before TestStub.start so the restarted server is started with the
        // rewritten copy in place.
        System.setProperty("stubserver.data", new File(dir, "data.json").getPath());
        TestStub.start();
    }

    /**
     * Peeks at the application's started activities, leaving each in the queue, until one with
     * ACTION_VIEW appears. It then takes that intent, checks that it carries the APK MIME type,
     * and checks that a non-empty update.apk was written under the activity's external APK folder.
     */
    private void awaitInstaller(MainActivity activity) throws Exception {
        assertTrue(TestStub.await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(activity.getExternalFilesDir("APK"), "update.apk").length() > 0);
    }

    @Test
    public void theVersionCheckOffersAnUpdateThatDownloadsAndInstalls() throws Exception {
        offerUpdate(false);
        MainActivity activity = launch();
        // The dialog can only appear after the version answer comes back from the server, so it is
        // awaited rather than read at once.
        assertTrue(TestStub.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.0.0", ((TextView) dialog.findViewById(R.id.version_title)).getText().toString());
        // Clicking commit starts the download, which must end in the installer intent.
        dialog.findViewById(R.id.commit).performClick();
        awaitInstaller(activity);
    }

    @Test
    public void anUpdateAnsweredAfterTheScreenClosedShowsNothing() throws Exception {
        offerUpdate(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only create runs here, not setup, so the screen is never started or resumed before it is
        // destroyed.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, launcher).create();
        Thread.sleep(1000); // the answer waits on the main thread until the screen is gone
        main.destroy();
        // Lets the queued answer run after destroy; it must not create any dialog for the dead
        // screen.
        TestStub.settle(300);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aForcedUpdateDownloadsAtOnce() throws Exception {
        // With upgradeConstraint true no dialog click is needed: launching alone must reach the
        // installer.
        offerUpdate(true);
        awaitInstaller(launch());
    }

    @Test
    public void anUpdateTheServerCannotServeEndsInTheFailureMessage() throws Exception {
        offerUpdate(true);
        new File("target/update-data/files/update.apk").delete(); // the server answers 404
        launch();
        // With the APK missing, the toast is the only sign that the forced download failed.
        assertTrue(TestStub.await(() -> "下载失败，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aFindBannerWithoutALinkOpensNothing() throws Exception {
        serve("\"advUrl\":\"9\"", "\"advUrl\":\"\""); // the find tab's first banner
        MainActivity activity = launch();
        // discoverTopUrls is a static field on MainActivity. Waiting until it holds the empty link
        // ensures the find tab builds its banner from the changed data.
        assertTrue(TestStub.await(() -> MainActivity.discoverTopUrls != null && MainActivity.discoverTopUrls.contains("")));
        activity.findViewById(R.id.rb_find).performClick();
        TestStub.settle(100);
        ViewGroup banner = activity.findViewById(R.id.find_left_banner).findViewById(R.id.bannerView);
        while (shadowOf(activity).getNextStartedActivity() != null) { } // the start's permission request
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // A null result means the banner click queued no activity at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTheNetworkOffTheStartSaysSo() {
        // A null active network is how ConnectivityManager reports that the device has no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFamilyBMainScreenShowsTheAgreementOnFirstRun() {
        // This main screen class is a different one from the MainActivity used above, and it
        // shares the playLine view id.
        vip.shishuo.main.MainActivity activity = Robolectric.buildActivity(vip.shishuo.main.MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.playLine).getVisibility()); // family A's strip, which it never fills
        // Creating this screen must start PlayLineService.
        assertEquals(vip.shishuo.server.PlayLineService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.user_agreement_link).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreementWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("name"));
        // This button must close the agreement dialog and mark the first run as done, since the
        // second build below must show no dialog.
        dialog.findViewById(R.id.dialog_buy_giftcard_direction_button).performClick();
        assertTrue(!dialog.isShowing());
        // the second start shows no agreement
        ShadowDialog.reset();
        // ShadowDialog.reset above cleared the latest dialog, so a null result can only mean this
        // second start showed none.
        Robolectric.buildActivity(vip.shishuo.main.MainActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
