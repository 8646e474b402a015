/*
 * Keeps the scan history as one JSON string in private preferences. save rewrites the whole string
 * each time, and recovery always returns parsable JSON.
 */
package com.xiaomi.bbs.plugin.zxing.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scan history, kept in the app's preferences as a JSON object whose "data" array holds the
 * scanned texts, the newest first.
 */
public class StorageHelper {

    private static final String PREFS = "zxing_history";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_DATA = "data";
    /**
     * The default when nothing is stored: an object with an empty data array, so readers parse it
     * like a real history.
     */
    private static final String EMPTY = "{\"" + KEY_DATA + "\":[]}";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored history, as HistoryFragment reads it. */
    public static String recovery(Context context) {
        return prefs(context).getString(KEY_HISTORY, EMPTY);
    }

    public static void save(Context context, String text) {
        // The new text is put first and the old entries are appended after it, so saving "b" onto
        // ["a"] gives ["b","a"]. Repeats are kept and the list has no limit.
        JSONArray data = new JSONArray();
        data.put(text);
        try {
            // A stored object without a data array gives null, which the loop guard turns into no
            // old entries.
            JSONArray old = new JSONObject(recovery(context)).optJSONArray(KEY_DATA);
            for (int i = 0; old != null && i < old.length(); i++) {
                data.put(old.optString(i));
            }
            String history = new JSONObject().put(KEY_DATA, data).toString();
            prefs(context).edit().putString(KEY_HISTORY, history).apply();
        } catch (JSONException e) {
            // If the stored string can't be parsed, nothing is written and the history stays as it
            // was.
            e.printStackTrace();
        }
    }

    public static void clear(Context context) {
        // With the key removed, recovery falls back to the empty history.
        prefs(context).edit().remove(KEY_HISTORY).apply();
    }
}
