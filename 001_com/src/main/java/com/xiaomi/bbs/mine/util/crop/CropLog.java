/*
 * Static helpers that write crop-related messages to the Android error log under one fixed tag,
 * with the stack trace when one is given.
 */
package com.xiaomi.bbs.mine.util.crop;

import android.util.Log;

class CropLog {

    private static final String TAG = "android-crop";

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
