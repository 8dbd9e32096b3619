package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import vip.shishuo.model.SdGoodAlbum;

/**
 * The albums the server reports as bought, per signed-in user (table user_buy in "purchase.db").
 * The purchases list and the album screen record them; lists use it for their 已购买 label.
 */
public class PurchaseDao extends SQLiteOpenHelper {
    private final SharedPreferences userPrefs;

    public PurchaseDao(Context context) {
        super(context.getApplicationContext(), "purchase.db", null, 1);
        userPrefs = context.getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user_buy (user_id INTEGER, album_id INTEGER, UNIQUE (user_id, album_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isPurchased(int albumId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM user_buy WHERE user_id = ? AND album_id = ?",
                new String[]{String.valueOf(userPrefs.getInt("uid", 0)), String.valueOf(albumId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Records albums the server reports as bought by the signed-in user. */
    public void saveAll(List<SdGoodAlbum> albums) {
        SQLiteDatabase db = getWritableDatabase();
        for (SdGoodAlbum album : albums) {
            db.execSQL("INSERT OR IGNORE INTO user_buy (user_id, album_id) VALUES (?, ?)",
                    new Object[]{userPrefs.getInt("uid", 0), album.getId()});
        }
        db.close();
    }
}
