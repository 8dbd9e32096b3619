/*
 * Wraps the shared DownloadDbHelper with queries over the user_download table. Reads build
 * SdGoodAlbum or SdGood objects from the cursor and close it before returning. Writes go through
 * the writable database, and this instance's synchronized methods run them one at a time. Album
 * and episode ids are matched through bound string arguments; only the table name is concatenated
 * into the SQL.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbum;

/**
 * Reads and writes the downloaded episodes in the user_download table of "download.db"
 * (DownloadDbHelper). Values are always bound as arguments.
 */
public class DownloadStore {
    /**
     * This one constant names the table for every query, so a rename only has to happen here and
     * in the helper's schema.
     */
    private final String tableName = "user_download";
    private DownloadDbHelper dbHelper;

    public DownloadStore(Context context) {
        // The application context is passed, so the shared helper never holds on to an Activity.
        this.dbHelper = DownloadDbHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Albums that have downloads, newest download first, rows from (inclusive) to to (exclusive).
     */
    public List<SdGoodAlbum> queryAlbums(int from, int to) {
        List<SdGoodAlbum> albums = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // One row per album. Albums are ordered by their most recent download_time, so the album
        // downloaded into last comes first.
        Cursor c = db.rawQuery("select album_id, album_name, album_cover, album_brief from " + tableName
                        + " group by album_id order by max(download_time) desc limit ? offset ?",
                new String[]{String.valueOf(to - from), String.valueOf(from)});
        while (c.moveToNext()) {
            SdGoodAlbum album = new SdGoodAlbum();
            album.setId(c.getInt(0));
            album.setName(c.getString(1));
            album.setCover(c.getString(2));
            album.setBrief(c.getString(3));
            albums.add(album);
        }
        c.close();
        return albums;
    }

    /**
     * The downloaded episodes of one album, in the order they were downloaded.
     */
    public List<SdGood> getDownloadsByAlbum(String albumId) {
        List<SdGood> goods = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ascending download_time, so the earliest downloaded episode is first.
        Cursor c = db.rawQuery("select good_id, album_id, good_name, album_name, album_cover, good_length_time from "
                + tableName + " where album_id = ? order by download_time", new String[]{albumId});
        while (c.moveToNext()) {
            SdGood good = new SdGood();
            good.setId(c.getInt(0));
            good.setAlbumId(c.getInt(1));
            good.setName(c.getString(2));
            good.setAlbumName(c.getString(3));
            good.setAlbumCover(c.getString(4));
            // The stored length goes into SdGood through its setTimeLenght setter.
            good.setTimeLenght(c.getInt(5));
            goods.add(good);
        }
        c.close();
        return goods;
    }

    public int getDownloadedCount(int albumId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from " + tableName + " where album_id = ?",
                new String[]{String.valueOf(albumId)});
        // count(*) always returns one row. The fallback of 0 only applies if the cursor is empty.
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    public boolean exists(int albumId, int goodId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select 1 from " + tableName + " where album_id = ? and good_id = ?",
                new String[]{String.valueOf(albumId), String.valueOf(goodId)});
        // Any matching row makes moveToFirst true; no rows gives false.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /**
     * synchronized only orders writes made through this instance; other DownloadStore objects are
     * not locked out.
     */
    public synchronized void insert(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("album_id", record.getAlbumId());
        values.put("good_id", record.getGoodId());
        values.put("download_time", record.getDownloadTime());
        values.put("album_name", record.getAlbumName());
        values.put("good_name", record.getGoodName());
        values.put("album_cover", record.getCover());
        values.put("album_brief", record.getBrief());
        values.put("good_length_time", record.getTimeLength());
        // The row id or -1 that insert returns is ignored, so the caller gets no sign of a failed
        // insert.
        dbHelper.getWritableDatabase().insert(tableName, null, values);
    }

    public synchronized void delete(int albumId, int goodId) {
        dbHelper.getWritableDatabase().delete(tableName, "album_id = ? and good_id = ?",
                new String[]{String.valueOf(albumId), String.valueOf(goodId)});
    }

    /**
     * Removes every episode of the album at once.
     */
    public synchronized void deleteByAlbum(int albumId) {
        dbHelper.getWritableDatabase().delete(tableName, "album_id = ?", new String[]{String.valueOf(albumId)});
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public synchronized void clearAll() {
        dbHelper.getWritableDatabase().delete(tableName, null, null);
    }
}
