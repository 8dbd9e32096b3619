/*
 * Keeps play history as a Gson JSON list in the PlayHistory preferences. Every call re-reads and
 * re-parses the stored string, and add writes the whole list back. The last element is the most
 * recent play.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 播放历史（prefs PlayHistory 中的 JSON 列表，最早的在前）；AudioServer 写入 */
public class PlayHistoryStore {
    /**
     * The key under which existing data is saved; changing it makes earlier history invisible.
     */
    private static final String KEY = "DATA_HISTROY_RECORDS";
    private SharedPreferences prefs;

    public PlayHistoryStore(Context context) {
        // MODE_MULTI_PROCESS, so other processes sharing these prefs are reread on access.
        prefs = context.getSharedPreferences("PlayHistory", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns a new parsed list each call; when nothing is stored, the "[]" default gives an empty
     * list.
     */
    public List<PlayHistoryItem> getAll() {
        return new Gson().fromJson(prefs.getString(KEY, "[]"), new TypeToken<List<PlayHistoryItem>>() {
        }.getType());
    }

    public PlayHistoryItem getCurrentMusic() {
        List<PlayHistoryItem> all = getAll();
        // The last item is the most recently added, or null when the history is empty.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** 同一集只留最近一次 */
    public void add(PlayHistoryItem item) {
        List<PlayHistoryItem> all = getAll();
        // Iterating backwards keeps indices valid while removing. For example, [A, B, C] with B
        // added again becomes [A, C, B].
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getGoodId() == item.getGoodId()) {
                all.remove(i);
            }
        }
        all.add(item);
        // apply writes asynchronously, but a getAll right after sees the new value in this
        // process.
        prefs.edit().putString(KEY, new Gson().toJson(all)).apply();
    }

    public void clearAll() {
        prefs.edit().remove(KEY).apply();
    }
}
