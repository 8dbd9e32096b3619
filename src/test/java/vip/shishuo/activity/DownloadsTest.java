/*
 * Robolectric tests of episode downloads: fetching an episode from the album screen into a file
 * under Constant.DOWN_LOAD_ABSOLUTE_PATH plus a DownloadStore row, listing downloads by album and
 * episode, deleting after confirmation, and playing a file through AudioServer. setUp restarts the
 * StubServer, clears the store and empties the download folder so each test starts with no rows
 * and no files. seed plants a row and an empty file named by good id and extension, as an earlier
 * download would leave them.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import unnamed.DownloadRecord;
import unnamed.DownloadStore;
import unnamed.MusicPlayer;
import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.server.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DownloadStore store;

    @Before
    public void setUp() throws Exception {
        TestStub.start();
        store = new DownloadStore(context);
        store.clearAll();
        File dir = new File(Constant.DOWN_LOAD_ABSOLUTE_PATH);
        dir.getParentFile().mkdirs(); // the host's external storage
        // The folder may not exist yet, in which case there is nothing to delete.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /** An episode downloaded before: its row and its file. */
    private File seed(int albumId, int goodId, String name, String ext) throws Exception {
        DownloadRecord record = new DownloadRecord();
        record.setAlbumId(albumId);
        record.setGoodId(goodId);
        record.setAlbumName("专辑" + albumId);
        record.setGoodName(name);
        record.setCover(TestStub.server.url() + "/files/cover.png");
        record.setBrief("简介" + albumId);
        // 480 seconds, which the episode list shows as 08:00.
        record.setTimeLength(480);
        // Download time grows with the good id, so the album whose seed has the higher id sorts as
        // newest: 1600000802 for album 8 beats 1600000101 for album 1.
        record.setDownloadTime(1600000000 + goodId);
        store.insert(record);
        new File(Constant.DOWN_LOAD_ABSOLUTE_PATH).mkdirs();
        // The file name is the good id plus extension, for example 802.mp4, the name a real
        // download of that episode also gets.
        File file = new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + goodId + ext);
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Lays the list out so rows exist, returning null while the list or the row at that position
     * is not there yet.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        if (list == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs the work the button posts, so the effects can be checked right
     * after.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AlbumDetailsActivity album(int albumId) throws Exception {
        Intent intent = new Intent(context, AlbumDetailsActivity.class).putExtra("id", albumId);
        AlbumDetailsActivity activity = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
        // Waiting for position 2 means at least three episode rows are bound before a test reaches
        // into them.
        assertTrue(TestStub.await(() -> row(activity, R.id.album_program_recycler, 2) != null));
        return activity;
    }

    @Test
    public void downloadsFreeVideoEpisodeToFileAndRow() throws Exception {
        AlbumDetailsActivity activity = album(8);
        // Row 1 of album 8 is episode 802, a free video, so its download icon shows.
        View icon = row(activity, R.id.album_program_recycler, 1).itemView.findViewById(R.id.downloadIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();

        assertTrue(TestStub.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
        File file = new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + "802.mp4");
        // The downloaded file must be exactly as long as the server's source video, read relative
        // to the working directory.
        assertEquals(new File("stubs/stubserver/files/video.mp4").length(), file.length());
        assertTrue(store.exists(8, 802));
        // The album's name in the store comes from the server's album data, not from the test.
        assertEquals("唐诗里的故事", store.queryAlbums(0, 10).get(0).getName());
    }

    @Test
    public void noDownloadIconForUnboughtPaidEpisode() throws Exception {
        AlbumDetailsActivity activity = album(3);
        RecyclerView.ViewHolder trial = row(activity, R.id.album_program_recycler, 0);
        // Album 3's first row is an episode that may be downloaded, while row 2 is paid and not
        // bought, so its icon is hidden.
        assertEquals(View.VISIBLE, trial.itemView.findViewById(R.id.downloadIcon).getVisibility());
        assertEquals(View.GONE, row(activity, R.id.album_program_recycler, 2).itemView.findViewById(R.id.downloadIcon).getVisibility());
        ((RecyclerView) activity.findViewById(R.id.album_program_recycler)).getAdapter().bindViewHolder(trial, 2); // the row reused
        assertEquals(View.GONE, trial.itemView.findViewById(R.id.downloadIcon).getVisibility());
    }

    @Test
    public void aFileLeftWithoutItsRowIsDownloadedAgain() throws Exception {
        new File(Constant.DOWN_LOAD_ABSOLUTE_PATH).mkdirs();
        // Only a store row counts as downloaded, so a file without its row must not stop a new
        // download.
        assertTrue(new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + "802.mp4").createNewFile()); // e.g. the app's data was cleared
        row(album(8), R.id.album_program_recycler, 1).itemView.findViewById(R.id.downloadIcon).performClick();
        assertTrue(TestStub.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(store.exists(8, 802));
    }

    @Test
    public void aFailedDownloadLeavesNoRow() throws Exception {
        AlbumDetailsActivity activity = album(8);
        // With the server gone the download fails, and the wait gives that failure time to finish.
        TestStub.stop(); // the network drops
        row(activity, R.id.album_program_recycler, 1).itemView.findViewById(R.id.downloadIcon).performClick();
        TestStub.settle(1000);
        assertFalse(store.exists(8, 802));
    }

    @Test
    public void listsAlbumsAndAnAlbumsEpisodes() throws Exception {
        seed(8, 801, "第1讲", ".mp3");
        seed(8, 802, "第2讲", ".mp4");
        seed(1, 101, "职场第1讲", ".mp3");
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        // Three seeds in two albums give two album rows.
        assertEquals(2, ((RecyclerView) downloads.findViewById(R.id.my_buy_recycler)).getAdapter().getItemCount());
        View first = row(downloads, R.id.my_buy_recycler, 0).itemView; // newest download first
        assertEquals("专辑8", text(first, R.id.txt_my_buy_name));
        assertEquals("已下载:2集", text(first, R.id.txt_my_buy_price));
        assertEquals("已下载:1集", text(row(downloads, R.id.my_buy_recycler, 1).itemView, R.id.txt_my_buy_price));

        first.findViewById(R.id.downicon).performClick();
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        // The album id travels as a string.
        assertEquals("8", intent.getStringExtra("id"));
        DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class, intent).setup().get();
        // Within an album the episodes are listed 801 then 802.
        assertEquals("第2讲", text(row(info, R.id.my_buy_recycler, 1).itemView, R.id.txt_my_buy_name));
        assertEquals("时长：08:00", text(row(info, R.id.my_buy_recycler, 1).itemView, R.id.txt_time_length));
        // MyDownloadDetailActivity, given the same intent, shows the same episode list.
        MyDownloadDetailActivity twin = Robolectric.buildActivity(MyDownloadDetailActivity.class, intent).setup().get();
        assertEquals("第1讲", text(row(twin, R.id.my_buy_recycler, 0).itemView, R.id.txt_my_buy_name));
    }

    @Test
    public void deletesOneEpisodeAfterConfirming() throws Exception {
        File kept = seed(8, 801, "第1讲", ".mp3");
        File deleted = seed(8, 802, "第2讲", ".mp4");
        DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class,
                new Intent().putExtra("id", "8")).setup().get();
        row(info, R.id.my_buy_recycler, 1).itemView.findViewById(R.id.btn_delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // 确定

        // Only episode 802 loses both its file and its row; 801 keeps both.
        assertFalse(deleted.exists());
        assertFalse(store.exists(8, 802));
        assertTrue(kept.exists() && store.exists(8, 801));
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.my_buy_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void clearsAllRowsAndFilesAfterConfirming() throws Exception {
        File a = seed(8, 802, "第2讲", ".mp4");
        File b = seed(1, 101, "职场第1讲", ".mp3");
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        downloads.findViewById(R.id.txt_right).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // 确定

        assertTrue(store.queryAlbums(0, 10).isEmpty());
        assertFalse(a.exists() || b.exists());
        assertEquals(0, ((RecyclerView) downloads.findViewById(R.id.my_buy_recycler)).getAdapter().getItemCount());
        // With no downloads left the empty view is shown.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.ll_no_buy).getVisibility());
    }

    @Test
    public void cancellingClearAllKeepsRowsAndFiles() throws Exception {
        File a = seed(8, 802, "第2讲", ".mp4");
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        downloads.findViewById(R.id.txt_right).performClick();
        answer(DialogInterface.BUTTON_POSITIVE); // 取消

        assertTrue(a.exists() && store.exists(8, 802));
        assertEquals(1, ((RecyclerView) downloads.findViewById(R.id.my_buy_recycler)).getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void playsDownloadedVideoFromItsFile() throws Exception {
        File video = seed(8, 802, "第2讲", ".mp4");
        DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class,
                new Intent().putExtra("id", "8")).setup().get();
        row(info, R.id.my_buy_recycler, 0).itemView.findViewById(R.id.item_btn_play).performClick();

        // The play tap starts AudioServer rather than an activity, passing the episode list.
        Intent play = shadowOf(info).getNextStartedService();
        assertEquals(AudioServer.class.getName(), play.getComponent().getClassName());
        assertEquals("ACTION_PLAY", play.getAction());
        List<SdGood> goods = (List<SdGood>) play.getSerializableExtra("goodList");
        assertEquals(802, goods.get(0).getId());
        // The episode's URL is the local file path, so playback uses the downloaded file.
        assertEquals(video.getPath(), goods.get(0).getUrlPath());

        // Registering the file path lets ShadowMediaPlayer prepare it: 480000 ms matches the 480
        // second length, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(480000, 0));
        // Robolectric does not run started services, so the service is built here from the
        // captured intent and given one start command.
        ServiceController<AudioServer> service = Robolectric.buildService(AudioServer.class, play).create().startCommand(0, 1);
        assertTrue(TestStub.await(() -> MusicPlayer.getInstance().getPlayState() == 1));
        // The global player's data source is the local file, not a server URL.
        assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(MusicPlayer.getInstance().mediaPlayer).getDataSource());
        service.destroy();
    }
}
