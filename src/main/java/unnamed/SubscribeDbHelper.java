/*
 * Opens the local SQLite file "Subscribe.db" at schema version 1 through one process-wide helper,
 * and defines the user_subscribe table of ids, user ids, album ids and subscription times.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SubscribeDbHelper extends SQLiteOpenHelper {
    private static SubscribeDbHelper instance;

    private SubscribeDbHelper(Context context) {
        super(context, "Subscribe.db", null, 1);
    }
    /** 单例模式，获取helper */
    public static SubscribeDbHelper getInstance(Context context) {
        // Checks null before and again under the class lock, so concurrent first calls create one
        // helper; only the first caller's Context is kept.
        if (instance == null) {
            synchronized (SubscribeDbHelper.class) {
                if (instance == null) {
                    instance = new SubscribeDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS user_subscribe (" +
                "id INTEGER," +
                "user_id INTEGER," +
                "album_id INTEGER," +
                "sub_time INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all subscription rows and recreates the empty table.
        String sql = "drop table if exists user_subscribe";
        db.execSQL(sql);
        onCreate(db);
    }
}
