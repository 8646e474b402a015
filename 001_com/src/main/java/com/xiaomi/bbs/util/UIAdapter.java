package com.xiaomi.bbs.util;

import android.util.DisplayMetrics;

import android.content.res.Resources;

/**
 * Sizes scaled to the screen: dips to pixels, and the pixel sizes of the app's fixed widget
 * slots (19 and 20: the home banner's width and height), worked out once in {@link #initAdapter()}.
 */
public class UIAdapter {
    private static final int WIDGET_BANNER_WIDTH = 19;
    private static final int WIDGET_BANNER_HEIGHT = 20;

    private static UIAdapter sInstance;

    private float density = 1f;
    private int screenWidth;

    /**
     * The instance is made and measured on first call.
     */
    public static synchronized UIAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new UIAdapter();
            sInstance.initAdapter();
        }
        return sInstance;
    }

    public void initAdapter() {
        // System resources give the whole device's metrics, not the app's own configuration.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        density = dm.density;
        // The shorter side is the portrait width whatever the orientation at the time of the call.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int getHeightPixelFromDip(float dip) {
        // The value is rounded to the nearest pixel. For example, 5 dip at density 1.5 is 7.5 +
        // 0.5, which gives 8.
        return (int) (dip * density + 0.5f);
    }

    /** The banner spans the screen's width at a 12:5 ratio; other slots have no size. */
    public int getWidgetPxValue(int widget) {
        switch (widget) {
            case WIDGET_BANNER_WIDTH:
                return screenWidth;
            case WIDGET_BANNER_HEIGHT:
                // Example: a 1080 px wide screen gives a 450 px high banner.
                return screenWidth * 5 / 12;
            default:
                return 0;
        }
    }
}
