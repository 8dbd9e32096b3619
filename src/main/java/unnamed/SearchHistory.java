package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The keywords searched, oldest first, each once, kept as a JSON list in the prefs "searchHistory". */
public class SearchHistory {
    private SharedPreferences sp;

    public SearchHistory(Context context) {
        sp = context.getSharedPreferences("searchHistory", Context.MODE_PRIVATE);
    }

    /** A new list the caller may change. */
    public List<String> getAll() {
        return new Gson().fromJson(sp.getString("keywords", "[]"), new TypeToken<List<String>>() {}.getType());
    }

    /** A keyword searched again moves to the end. */
    public void add(String keyword) {
        List<String> keywords = getAll();
        keywords.remove(keyword);
        keywords.add(keyword);
        sp.edit().putString("keywords", new Gson().toJson(keywords)).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
