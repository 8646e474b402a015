/*
 * Builds SpannableStrings that apply a pixel text size, a foreground color or bold across the
 * whole input text. Each method copies src into a new SpannableString and sets every span from
 * index 0 to src.length().
 */
package com.xiaomi.bbs.util;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * @see SpannableString
 * @see AbsoluteSizeSpan
 * @see ForegroundColorSpan
 */

public class SpannableUtil {
    /**
     * The private constructor stops callers from creating instances, so only the static methods
     * are used.
     */
    private SpannableUtil() {

    }

    public static SpannableString getAbsoluteSizeSpan(String src, int size) {
        SpannableString spannableString = new SpannableString(src);
        // The one-argument AbsoluteSizeSpan takes its size in pixels. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted later at either end from taking on the span.
        spannableString.setSpan(new AbsoluteSizeSpan(size), 0, src.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getColorSpan(String src, int color) {
        SpannableString spannableString = new SpannableString(src);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, src.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getAbsoluteSizeColorSpan(String src, int size, int color) {
        SpannableString spannableString = new SpannableString(src);
        spannableString.setSpan(new AbsoluteSizeSpan(size), 0, src.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers the same range as the size span, so both styles apply to every
        // character.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, src.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getBoldSpan(String src, @NonNull int color) {
        SpannableString spannableString = new SpannableString(src);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, src.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // A color of 0 adds no color span. For example, getBoldSpan("abc", 0) only makes the text
        // bold and leaves its color to the view.
        if(color!=0)
        spannableString.setSpan(new ForegroundColorSpan(color),0,
                                src.length(), Spannable
                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
