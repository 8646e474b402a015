/*
 * A ForegroundColorSpan subtype that also holds one default font color in a static field. All
 * instances share that field, and it is zero until setDefaultFontColor runs.
 */
package com.velberia.email.widget.text.span;

import android.text.style.ForegroundColorSpan;

public class FontColorSpan extends ForegroundColorSpan {
    private static int defaultFontColor;

    public FontColorSpan(int color) {
        super(color);
    }

    public static int getDefaultFontColor() {
        return defaultFontColor;
    }

    public static void setDefaultFontColor(int defaultFontColor) {
        FontColorSpan.defaultFontColor = defaultFontColor;
    }
}
