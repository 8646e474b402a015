/*
 * Holds one process-wide application context, set by AppWhiteListManager.getInstance and read for
 * signature lookups; getGlobalContext returns null until the first set.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;

public class GlobalSetting {
    private static Context globalContext = null;

    public static void setGlobalContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("globalContext == null");
        }
        globalContext = context.getApplicationContext();
    }

    public static Context getGlobalContext() {
        return globalContext;
    }
}
