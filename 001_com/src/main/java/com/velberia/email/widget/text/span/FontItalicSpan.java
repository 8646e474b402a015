/*
 * An italic StyleSpan that sets a paint skew of -0.25 before the base style applies. It does so
 * both when measuring and when drawing, so the measured widths match the slanted glyphs.
 */
package com.velberia.email.widget.text.span;

import android.text.TextPaint;
import android.text.style.StyleSpan;

public class FontItalicSpan extends StyleSpan {
    public FontItalicSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTextSkewX(-0.25f);
        super.updateDrawState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTextSkewX(-0.25f);
        super.updateMeasureState(p);
    }
}
