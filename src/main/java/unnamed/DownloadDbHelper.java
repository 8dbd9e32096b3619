/*
 * Opens the local SQLite file "download.db" at schema version 1 through one helper shared by the
 * whole process, and defines the user_download table, which holds user, album and item ids, a
 * download time, album and item names, cover, brief text and a length value.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    private static DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        super(context, "download.db", null, 1);
    }
    /** 单例模式，获取helper */
    public static DownloadDbHelper getInstance(Context context) {
        // The null check runs before and again inside the class lock, so concurrent first calls
        // construct only one helper; the Context given on that first call is the one kept, and
        // later Contexts are ignored.
        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    instance = new DownloadDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS user_download (" +
                "user_id INTEGER," +
                "album_id INTEGER," +
                "good_id INTEGER," +
                "download_time INTEGER," +
                "album_name VARCHAR," +
                "good_name VARCHAR," +
                "album_cover VARCHAR," +
                "album_brief VARCHAR," +
                "good_length_time INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped and onCreate recreates it empty.
        String sql = "drop table if exists user_download";
        db.execSQL(sql);
        onCreate(db);
    }
}
