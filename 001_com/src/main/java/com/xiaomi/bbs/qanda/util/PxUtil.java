package com.xiaomi.bbs.qanda.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.xiaomi.bbs.BbsApp;

/**
 * Screen sizes in pixels.
 */
public class PxUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Small resources are for screens below xhdpi.
     */
    public static boolean isNeedUseSmallResource() {
        // DENSITY_XHIGH is 320 dpi, so an hdpi screen (240) gets true.
        return BbsApp.getContext().getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * The widest an image in an edit text may be: the screen width less the editor's side padding.
     */
    public static int getEditTextMaxWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Takes 16 dp off each side. For example, 1080 px wide at density 3.0 gives 1080 - 96 =
        // 984.
        return metrics.widthPixels - (int) (2 * 16 * metrics.density);
    }
}
