/*
 * Thin wrappers over android.util.Log, with a tag given on each call.
 */
package com.xiaomi.bbs.util;

import android.util.Log;

/**
 * The app's log, through android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", which Log would otherwise refuse.
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
