/*
 * Replaces the characters it covers with the label "@name:", drawn in one fixed color, so the
 * covered text itself never appears on screen.
 */
package com.xiaomi.bbs.widget.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

public class CustomAtSpan extends ReplacementSpan {
    private final String content;
    private String authorName;
    private Long mid;
    private final int atTextColor = -9723193;

    /**
     * The label is built once from name here; content is final, so later changes to the other
     * fields do not alter what is measured or drawn.
     */
    public CustomAtSpan(@NonNull String name, @NonNull Long uid) {
        this.authorName = name;
        this.mid = uid;
        this.content = String.format("@%s:", this.authorName);
    }

    public CustomAtSpan(@NonNull String name) {
        // The user id defaults to 0 when only a name is known.
        this(name, 0L);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start,
                       @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        // Width comes from the label alone, whatever start and end cover, and fm is left
        // untouched, so line height follows the paint.
        return (int) paint.measureText(content, 0, content.length());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The color is set on the supplied paint before drawing at baseline y.
        paint.setColor(atTextColor);
        canvas.drawText(content, x, y, paint);
    }
}
