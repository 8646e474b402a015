package com.xiaomi.passport.appwhitelist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every accessor reads and writes the one private preferences file SP_NAME through the global
 * context; while that context is null, writes are dropped and reads return null or the caller's
 * default.
 */
abstract class SPUtilBase {
    static final String SP_NAME = "appwhitelist";

    /**
     * Save a string to SharedPreferences.
     * The string is stored into the SharedPreferences named {@link #SP_NAME}.
     *
     * @param key the key of the string.
     * @param value the string to store.
     */
    void saveString(String key, String value) {
        if (key == null || GlobalSetting.getGlobalContext() == null) return;
        SharedPreferences settings = GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        editor.commit();
    }

    /**
     * Read the string from SharedPreferences.
     * The string is read from the SharedPreferences named {@link #SP_NAME}.
     *
     * @param key The key of the string to read.
     * @return the string, or null if there is none.
     */
    String getString(String key) {
        if (key == null || GlobalSetting.getGlobalContext() == null) return null;
        SharedPreferences settings = GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    void saveLong(String key, long value) {
        if (key == null || GlobalSetting.getGlobalContext() == null) return;
        SharedPreferences settings = GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    // return defaultValue if no value
    long getLong(String key, long defaultValue) {
        if (key == null || GlobalSetting.getGlobalContext() == null) return defaultValue;
        SharedPreferences settings = GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }
}
