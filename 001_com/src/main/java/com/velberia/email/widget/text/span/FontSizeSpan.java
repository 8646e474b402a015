/*
 * An AbsoluteSizeSpan subtype that keeps two process-wide static values, a default font size and a
 * density. Both are read and replaced only through the static accessors.
 */
package com.velberia.email.widget.text.span;

import android.text.style.AbsoluteSizeSpan;

public class FontSizeSpan extends AbsoluteSizeSpan {
    private static float defaultFontSize;

    /**
     * Starts at 1, while defaultFontSize starts at 0 until it is set.
     */
    private static float density = 1;

    public FontSizeSpan(int size) {
        super(size);
    }

    public static void setDefaultFontSize(float size) {
        FontSizeSpan.defaultFontSize = size;
    }

    public static float getDefaultFontSize() {
        return defaultFontSize;
    }


    public static float getDensity() {
        return density;
    }

    public static void setDensity(float density) {
        FontSizeSpan.density = density;
    }

}
