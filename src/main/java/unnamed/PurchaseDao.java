package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Read-only lookup of the albums recorded as bought on this device (table user_buy in
 * "purchase.db"). Nothing in the app records a purchase; lists use it only for their 已购买 label.
 */
public class PurchaseDao extends SQLiteOpenHelper {

    public PurchaseDao(Context context) {
        super(context.getApplicationContext(), "purchase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user_buy (album_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isPurchased(int albumId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM user_buy WHERE album_id = ?",
                new String[]{String.valueOf(albumId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
