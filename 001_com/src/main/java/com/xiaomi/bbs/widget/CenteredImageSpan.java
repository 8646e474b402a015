/*
 * getDrawable builds the scaled drawable once and caches it. getSize reserves its width on the
 * line and stretches the line's font metrics so the image fits. draw moves the canvas so the
 * image's middle meets the text's middle. getSize and draw both read the cached bounds, so they
 * agree on the image's size.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the line's text rather than on its baseline. With a positive
 * maxWidth the image is scaled down, keeping its ratio, when it is wider than that.
 */
public class CenteredImageSpan extends ImageSpan {

    private final int mMaxWidth;
    private Drawable mDrawable;

    public CenteredImageSpan(Context context, int resourceId) {
        this(context, resourceId, -1);
    }

    public CenteredImageSpan(Context context, int resourceId, int maxWidth) {
        super(context, resourceId);
        mMaxWidth = maxWidth;
    }

    @Override
    public Drawable getDrawable() {
        // Bounds are set only on the first call; later calls, including those from getSize and
        // draw, reuse the same sized drawable.
        if (mDrawable == null) {
            Drawable d = super.getDrawable();
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            if (mMaxWidth > 0 && w > mMaxWidth) {
                // Multiplying before dividing keeps integer precision: a 200x100 image with
                // maxWidth 50 becomes 50x25.
                h = h * mMaxWidth / w;
                w = mMaxWidth;
            }
            d.setBounds(0, 0, w, h);
            mDrawable = d;
        }
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        int height = d.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            // Ascent is negative, so with ascent -30 and descent 10 the text's middle is -10 from
            // the baseline. A 50-high image then needs ascent -35 and descent 15. Writing the
            // descent as height - height/2 keeps odd heights whole: 51 gives -35 and 16.
            int center = pfm.ascent + fontHeight / 2;
            fm.ascent = Math.min(pfm.ascent, center - height / 2);
            fm.descent = Math.max(pfm.descent, center + height - height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance is the scaled width, so following text starts right after the image.
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline and (descent + ascent) / 2 is the text's middle relative to it. With
        // ascent -30, descent 10 and a 50-high image, the image's top lands at y - 35.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        // save/restore keeps the translation from reaching whatever is drawn after this span.
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
