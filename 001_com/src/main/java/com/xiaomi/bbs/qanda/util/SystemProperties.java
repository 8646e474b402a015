package com.xiaomi.bbs.qanda.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties. A property
 * that can't be read gives the default.
 */
public class SystemProperties {

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            // Looked up by reflection on each call. Any failure, including a missing class or
            // method, gives def.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        // An unset property arrives as "", which FormatUtil.parseInt gets with radix 10 and def.
        return FormatUtil.parseInt(get(key, ""), 10, def);
    }
}
