package com.xiaomi.bbs.business.feedback.utils;

import android.app.Activity;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.bbs.R;

public class CompatUtils {
    private CompatUtils() {}

    /**
     * Applies only on API 21+ running MIUI. Elsewhere the window is left unchanged.
     */
    public static void initNavigationStyle(Activity context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.IS_MIUI)
        {
            // The flag must be set before setNavigationBarColor has any effect.
            context.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            context.getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    public static Activity getActivity(View view) {
        return findActivity((ContextWrapper) view.getContext());
    }

    /**
     * Unwraps base contexts until an Activity is found. Returns null when a base context is not
     * a ContextWrapper.
     */
    private static Activity findActivity(ContextWrapper contextWrapper)
    {
        if (contextWrapper instanceof Activity)
        {
            return (Activity) contextWrapper;
        }
        if (!(contextWrapper.getBaseContext() instanceof ContextWrapper))
        {
            return null;
        }
        return findActivity((ContextWrapper) contextWrapper.getBaseContext());
    }
}
