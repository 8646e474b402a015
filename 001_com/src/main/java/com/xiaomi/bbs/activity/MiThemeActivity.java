package com.xiaomi.bbs.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Base of the app's own screens: a translucent status bar, tinted through tintManager, over the
 * account handling of AccountActivity.
 */
public class MiThemeActivity extends AccountActivity {
    /** Null until setTranslucent_2 has run. */
    public SystemBarTintManager tintManager;

    /** Makes the status bar translucent and gives it a tint (API 19 and later). */
    protected void setTranslucent_2(boolean darkText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(enabled);
        }
    }

    public void setTintColor(int color) {
        if (tintManager != null) {
            tintManager.setTintColor(color);
        }
    }
}
