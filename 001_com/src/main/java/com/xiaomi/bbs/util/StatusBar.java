package com.xiaomi.bbs.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** The status bar of one screen: whether its icons and text are dark (on a light page) or light. */
public class StatusBar {
    private final Activity activity;

    public StatusBar(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarDarkMode(boolean dark) {
        // The light-status-bar flag exists from API 23 (M); on older systems this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first so that other system UI flags are kept; only the
        // light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // Dark icons need the flag for a light status bar.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
