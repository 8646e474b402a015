package com.xiaomi.bbs.qanda.util;

/**
 * Hashes of device values. Null input gives null.
 */
public class HashUtils {

    public static String getMD5(String s) {
        // MD5Utils.toMD5 hashes the default-charset bytes, not fixed UTF-8.
        return s == null ? null : MD5Utils.toMD5(s);
    }
}
