/*
 * Wraps platform calls behind API-level checks: the destroyed check, and a white navigation bar on
 * Lollipop and later under MIUI. It also finds the Activity that hosts a View by walking down its
 * chain of wrapped contexts.
 */
package com.xiaomi.bbs.qanda.util;

import android.app.Activity;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.bbs.R;

public class CompatUtils {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private CompatUtils() {
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so earlier versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }

    public static void initNavigationStyle(Activity activity) {
        // setNavigationBarColor needs API 21, and the DRAWS_SYSTEM_BAR_BACKGROUNDS flag must be
        // set for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.IS_MIUI) {
            //only support MIUI6 and above
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    public static Activity getActivity(View view) {
        // The cast throws ClassCastException if the view's context is not a ContextWrapper.
        return findActivity((ContextWrapper) view.getContext());
    }

    /**
     * Unwraps base contexts recursively until an Activity is found. Returns null when a base
     * context is not a ContextWrapper.
     */
    private static Activity findActivity(ContextWrapper contextWrapper) {
        // For example, a view inflated with a ContextThemeWrapper around an Activity takes one
        // recursive step. The wrapper is not an Activity, its base is a ContextWrapper, and that
        // base is the Activity.
        return contextWrapper instanceof Activity ? (Activity) contextWrapper
                : !(contextWrapper.getBaseContext() instanceof ContextWrapper) ? null
                : findActivity((ContextWrapper) contextWrapper.getBaseContext());
    }
}
