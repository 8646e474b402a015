/*
 * Keeps one Bundle of values per process id, created the first time that id is written; reading an
 * id or key that was never written returns the default without creating anything. Every method
 * that touches the map directly is synchronized on the instance. update merges another storage
 * into this one, and writeToParcel and readFromParcel save and restore all ids as one nested
 * Bundle.
 */
package com.xiaomi.payment.data;

import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the screens of one payment process hand to each other, kept in memory per process id and
 * saved with the session when the activity is recreated.
 */
public class MemoryStorage {
    private final Map<String, Bundle> mData = new HashMap<String, Bundle>();

    private MemoryStorage() {
    }

    public static MemoryStorage newMemoryStorage() {
        return new MemoryStorage();
    }

    /**
     * Registers an empty Bundle for an unknown id, so writes never meet null; its callers already
     * hold the lock.
     */
    private synchronized Bundle values(String id) {
        Bundle values = mData.get(id);
        if (values == null) {
            values = new Bundle();
            mData.put(id, values);
        }
        return values;
    }

    public synchronized void put(String id, String key, boolean value) {
        values(id).putBoolean(key, value);
    }

    public synchronized void put(String id, String key, long value) {
        values(id).putLong(key, value);
    }

    public boolean getBoolean(String id, String key) {
        return getBoolean(id, key, false);
    }

    public synchronized boolean getBoolean(String id, String key, boolean defaultValue) {
        Bundle values = mData.get(id);
        return values == null ? defaultValue : values.getBoolean(key, defaultValue);
    }

    public long getLong(String id, String key) {
        return getLong(id, key, 0);
    }

    public synchronized long getLong(String id, String key, long defaultValue) {
        Bundle values = mData.get(id);
        return values == null ? defaultValue : values.getLong(key, defaultValue);
    }

    /**
     * Takes over every value of the other storage.
     */
    public synchronized void update(MemoryStorage other) {
        for (Map.Entry<String, Bundle> e : other.mData.entrySet()) {
            // putAll merges: keys in both storages take the other one's value, and keys only found
            // here stay.
            values(e.getKey()).putAll(e.getValue());
        }
    }

    public synchronized void writeToParcel(Parcel out) {
        Bundle all = new Bundle();
        for (Map.Entry<String, Bundle> e : mData.entrySet()) {
            all.putBundle(e.getKey(), e.getValue());
        }
        out.writeBundle(all);
    }

    public synchronized void readFromParcel(Parcel in) {
        // Restoring merges into the values already held instead of replacing them, and a null
        // Bundle restores nothing.
        Bundle all = in.readBundle(getClass().getClassLoader());
        if (all != null) {
            for (String id : all.keySet()) {
                values(id).putAll(all.getBundle(id));
            }
        }
    }
}
