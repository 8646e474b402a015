/*
 * Image span that centres its drawable on the vertical middle of the surrounding text instead of
 * on the baseline. getSize enlarges the line's font metrics so the whole image fits around that
 * centre. draw then translates the canvas so the image sits on the same centre line, using a
 * weakly cached drawable.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenterImageSpan extends ImageSpan {
    public CenterImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // 获取字体的高度
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            // 获取图片的高度
            int drHeight = rect.bottom - rect.top;
            // 文字垂直中心（相对baseline）
            int centerY = fmPaint.ascent + fontHeight / 2;

            // Example: ascent -28 and descent 7 give fontHeight 35 and centerY -11. A 40px image
            // then sets ascent and top to -31, and bottom and descent to 9.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The span's width is the right edge of the bounds, which equals the image width when the
        // bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();
        int transY;
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // 获取字体的高度
        int fontHeight = fmPaint.descent - fmPaint.ascent;
        // 获取drawable的高度
        int drHeight = drawable.getBounds().bottom - drawable.getBounds().top;
        // 使drawable与文字垂直居中
        transY = y + fmPaint.descent - fontHeight / 2 - drHeight / 2;
        // With y = 100, descent 7, fontHeight 35 and a 40px image, transY = 100 + 7 - 17 - 20 =
        // 70, so the image spans 70 to 110 around a text centre near 90.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the drawable held by the weak reference. Once that reference has been cleared, it
     * calls getDrawable again and caches the result.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }
        return d;
    }

    private WeakReference<Drawable> mDrawableRef;
}
