/*
 * Stand-in for the phone-number SDK's Logger (the vendor's SDK, which can't be had here): writes
 * to the platform log.
 */
package com.xiaomi.phonenum.utils;

import android.util.Log;

public class Logger {
    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
