/*
 * Stand-in for the vendor account SDK's AccountLog, which can't be had here: its log lines go to
 * android.util.Log.
 */
package com.xiaomi.accountsdk.utils;

import android.util.Log;

public class AccountLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
