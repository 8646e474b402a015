/*
 * Draws a circular progress ring with a check mark that appears on completion. setProgress takes a
 * percentage and stores it scaled to 0–10000. draw paints a full light track, then an arc from the
 * top in proportion to progress, then the check mark clipped to a fraction of the width.
 * onComplete either jumps straight to full progress with the whole check shown, or runs a 300 ms
 * animator that widens the clip from 0 to the full width and redraws on each update.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.facebook.drawee.drawable.DrawableUtils;
import com.xiaomi.bbs.util.Coder;

public class AttachmentDrawable extends Drawable {
    /**
     * One paint serves the track, the arc and the check mark. draw switches its colour before each
     * part, so the check mark is drawn in `color`.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFF6BA2C7;
    private int trackColor = 0xFFE3F1FF;
    /**
     * Progress in hundredths of a percent: inputs 0 to 100 become 0 to 10000.
     */
    private int progress;
    /**
     * Fraction of the width through which the check mark shows: 0 hides it and 1 shows it fully.
     */
    float animatedFraction;

    public AttachmentDrawable() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Coder.dip2px(2.0F));
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidateSelf();
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        final int cx = w / 2;
        final int cy = h / 2;
        // Radius comes from the width alone. The 3dp inset keeps the 2dp stroke inside the bounds.
        final float radius = w / 2 - Coder.dip2px(3.0F);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(trackColor);
        canvas.drawArc(oval, 0, 360, false, paint);

        paint.setColor(color);
        // Integer arithmetic: setProgress(50) stores 5000, and 5000 * 360 / 10000 gives a
        // 180-degree sweep starting at 270, the top of the ring.
        float sweep = progress * 360 / 10000;
        canvas.drawArc(oval, 270, sweep, false, paint);

        showComplete(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress * 100;
        invalidateSelf();
    }

    public void onComplete(boolean animate) {
        if (animate) {
            onComplete();
        } else {
            // Setting both values directly shows the full ring and the whole check mark on the
            // next draw.
            progress = 10000;
            animatedFraction = 1;
            invalidateSelf();
        }
    }

    public void onComplete() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(animation -> {
            animatedFraction = (Float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void showComplete(Canvas canvas) {
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        canvas.save();
        // The clip grows from the left edge, so the check mark is revealed left to right as
        // animatedFraction rises.
        RectF clip = new RectF(0, 0, w * animatedFraction, h);

        Path path = new Path();
        // Check mark points lie on a 30-unit grid scaled by width: (7,14), (13,20) and (22,10).
        // With w = 60 these become (14,28), (26,40) and (44,20).
        path.moveTo(Math.round(w / 30f * 7), Math.round(w / 30f * 14));
        path.lineTo(Math.round(w / 30f * 13), Math.round(w / 30f * 20));
        path.lineTo(Math.round(w / 30f * 22), Math.round(w / 30f * 10));

        canvas.clipRect(clip);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Opacity follows the paint's current colour, which after a draw is `color`.
        return DrawableUtils.getOpacityFromColor(paint.getColor());
    }
}
