package com.xiaomi.passport.utils;

import android.app.Activity;

/**
 * Tints the status and navigation bars of a translucent-bar activity; the work is the served
 * systembartint library's.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {
    /**
     * Shares the library class's name, so it extends it by full name.
     */
    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
