/*
 * Reads and writes rows of the user_subscribe table (id, user id, album id, sub_time) through the
 * shared SubscribeDbHelper. Callers can page through rows newest first, insert many or one, delete
 * all rows or one album's rows, and check whether an album has a row. getDataByPage, insert and
 * deleteByAlbum close the database when done; saveAll, deleteAll and isSubscribed leave it open.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vip.shishuo.model.SdUserSub;

public class SubscribeDao {
    private final String tableName = "user_subscribe";
    private final String idColumn = "id";
    private final String userIdColumn = "user_id";
    private final String albumIdColumn = "album_id";
    private final String subTimeColumn = "sub_time";
    private SubscribeDbHelper dbHelper;

    public SubscribeDao(Context context) {
        // The helper is a singleton, so it keeps the application context rather than any Activity
        // passed in.
        this.dbHelper = SubscribeDbHelper.getInstance(context.getApplicationContext());
    }

    /**
     * 按页获取数据
     */
    public List<SdUserSub> getDataByPage(int offset, int limit) {
        List<SdUserSub> list = new ArrayList();
        // SQLite reads "LIMIT a, b" as offset a and count b; offset 20 with limit 10 returns the
        // 21st to 30th rows by descending sub_time.
        String sql = "SELECT * FROM " + tableName + " order by "+ subTimeColumn + " desc LIMIT " + offset + ", " + limit;
        Log.i("SubscribeDAOImpl ", "getDataByPage:" + sql);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SdUserSub sub = new SdUserSub();
                sub.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                sub.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                sub.setAlbumId(cursor.getInt(cursor.getColumnIndex(albumIdColumn)));
                sub.setSubTime(cursor.getInt(cursor.getColumnIndex(subTimeColumn)));
                list.add(sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * 保存数据
     */
    synchronized public void saveAll(List<SdUserSub> list) {
        // A null or empty list returns without opening the database.
        if (list == null || list.isEmpty()) {
            return;
        }
        //构成values(),(),()结构
        StringBuilder sb = new StringBuilder("insert into ");
        sb.append(tableName);
        sb.append("(");
        sb.append(idColumn);
        sb.append(",");
        sb.append(userIdColumn);
        sb.append(",");
        sb.append(albumIdColumn);
        sb.append(",");
        sb.append(subTimeColumn);
        sb.append(") values");
        for (SdUserSub sub : list) {
            sb.append("(");
            sb.append(sub.getId());
            sb.append(",");
            sb.append(sub.getUserId());
            sb.append(",");
            sb.append(sub.getAlbumId());
            sb.append(",");
            sb.append(sub.getSubTime());
            sb.append("),");
        }

        // Drops the trailing comma; two items give "... values(1,2,3,4),(5,6,7,8)".
        String ins = sb.substring(0, sb.length() - 1);
        Log.i("describe sql:", ins);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If execSQL throws, endTransaction runs without setTransactionSuccessful, so the whole
        // insert is rolled back and the exception reaches the caller.
        db.beginTransaction();
        try {
        db.execSQL(ins);
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    /**
     * 插入一条数据
     */
    synchronized public void insert(SdUserSub sub) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into " + tableName + "(" + idColumn + "," + userIdColumn + "," + albumIdColumn + "," +
                subTimeColumn + ") values(?,?,?,?)";
        // Values are passed as bind arguments in the same order as the column list.
        db.execSQL(sql, new Object[]{sub.getId(), sub.getUserId(), sub.getAlbumId(), sub.getSubTime()});
        db.close();
    }

    /**
     * 删除所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        String sql = "delete from " + tableName;
        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void deleteByAlbum(SdUserSub sub) {
        String albumId = String.valueOf(sub.getAlbumId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row for the item's album, whatever its id or user id.
        db.delete(tableName, albumIdColumn + "=?", new String[]{albumId});
        db.close();
    }

    public boolean isSubscribed(int albumId){
        boolean ret = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from " + tableName + " where " + albumIdColumn + "= ? ";
        // The album id is bound as a string; a single matching row is enough to return true.
        Cursor c = db.rawQuery(sql, new String[]{albumId + ""});
        if (c.moveToNext()){
            ret = true;
        }
        c.close();
        return ret;
    }
}
