package com.xiaomi.bbs.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.xiaomi.bbs.util.StatusBar;

/**
 * Base of the app's own screens: a translucent status bar, tinted through tintManager, over the
 * account handling of AccountActivity.
 */
public class MiThemeActivity extends AccountActivity {
    /** Null until setTranslucent_2 has run. */
    public SystemBarTintManager tintManager;
    /** The status bar's icon mode, set up by setTranslucent_2. */
    public StatusBar statusBar;

    /** Makes the status bar translucent and gives it a tint (API 19 and later). */
    protected void setTranslucent_2(boolean darkText) {
        // Below API 19 no tint manager is made, so tintManager stays null and the tint setters do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
        // The icon mode is set on every API level, unlike the tint.
        statusBar = new StatusBar(this);
        statusBar.setStatusBarDarkMode(darkText);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        if (on) {
            // Lets the layout draw behind the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Does nothing before setTranslucent_2 has run or below API 19.
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(enabled);
        }
    }

    public void setTintColor(int color) {
        // Does nothing until a tint manager exists.
        if (tintManager != null) {
            tintManager.setTintColor(color);
        }
    }

    /**
     * Called when the user slides the screen away; a screen that can be slid away finishes.
     */
    public void onSlideFinish() {
    }
}
