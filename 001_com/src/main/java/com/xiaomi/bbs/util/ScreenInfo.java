/*
 * Keeps one shared copy of the screen's pixel width and density; the getters only return what
 * initialScreenInfo last stored, so it must run first.
 */
package com.xiaomi.bbs.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's width and density, read once when the app starts.
 */
public class ScreenInfo {
    private static final ScreenInfo sInstance = new ScreenInfo();

    private int screenWidth;
    /**
     * Until initialScreenInfo runs, the density stays 1 and the width 0.
     */
    private float screenDensity = 1f;

    public static ScreenInfo getInstance() {
        return sInstance;
    }

    public void initialScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenDensity = dm.density;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public float getScreenDensity() {
        return screenDensity;
    }
}
