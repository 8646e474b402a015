/*
 * Holds task arguments of any type in a name-sorted map and converts them to the asked type on
 * read.
 */
package com.xiaomi.payment.data;

import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters handed to a task, kept sorted by name.
 */
public class SortedParameter {
    private final TreeMap<String, Object> mParams = new TreeMap<String, Object>();

    public SortedParameter add(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public Object get(String key) {
        return mParams.get(key);
    }

    public String getString(String key) {
        Object value = mParams.get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = mParams.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Numbers are narrowed with intValue; other values are parsed from their string form, so
        // "12" gives 12 and "abc" throws NumberFormatException; a missing key gives 0.
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public long getLong(String key) {
        Object value = mParams.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /** The value read as a boolean, or the fallback when there is none. */
    public boolean getBoolean(String key, boolean fallback) {
        Object value = mParams.get(key);
        // Any non-null value goes through its string form, so Boolean.TRUE and "TRUE" give true,
        // while "yes" or 1 give false.
        return value == null ? fallback : Boolean.parseBoolean(value.toString());
    }

    public Map<String, Object> getParams() {
        // Returns the live map, so changes through it change the parameters.
        return mParams;
    }
}
