package com.xiaomi.bbs.qanda.util;

import android.util.Log;

/**
 * Logs an error with where it happened.
 */
public class LogUtils {

    public static void errorReport(String tag, String where, String url, String params, String message) {
        // Null arguments print as "null", and nothing is trimmed or escaped.
        Log.e(tag, where + " url=" + url + " params=" + params + ": " + message);
    }
}
