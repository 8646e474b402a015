package com.xiaomi.bbs.mine.auth.util.faceplusplus.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device, read once when the liveness screen starts.
 */
public class Screen {
    /**
     * Zero until initialize() runs; ICamera sizes the preview from these.
     */
    public static int mWidth;
    public static int mHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
    }
}
