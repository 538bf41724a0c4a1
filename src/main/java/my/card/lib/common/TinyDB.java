package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * A small key-value store over the app's default SharedPreferences: language paths, the quiz and
 * game languages, the draw pen's colour and line style, the memory game's level positions.
 */
public class TinyDB {

    SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background; a get right after sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    // Kept as one string, the numbers joined by commas.
    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // A key never written reads as "", which gives an empty list.
        String joined = preferences.getString(key, "");
        if (!joined.isEmpty()) {
            for (String item : joined.split(",")) {
                // Every item must be an int, as putListInt writes it; any other text throws
                // NumberFormatException.
                list.add(Integer.parseInt(item));
            }
        }
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(list.get(i));
        }
        // An empty list is stored as "", which reads back as an empty list.
        preferences.edit().putString(key, sb.toString()).apply();
    }
}
