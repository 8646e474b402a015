package com.xiaomi.bbs.widget.fresco;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The loading progress of a Fresco image, as a ring in the middle of the view: a grey track and
 * a white arc for the part loaded. Fresco hands the progress in as the drawable's level (0 to
 * 10000); nothing shows once it is complete.
 */
public class CircleProgressBar extends Drawable {

    private static final int MAX_LEVEL = 10000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mLevel;
    /**
     * Radius and bar width are in canvas pixels and do not scale with density.
     */
    private int mRadius = 40;
    private int mBarWidth = 6;

    public CircleProgressBar() {
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        // Returning true tells the Drawable that its look changed.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing shows at level 0, before loading starts, or at 10000, when it is done.
        if (mLevel <= 0 || mLevel >= MAX_LEVEL) {
            return;
        }
        Rect b = getBounds();
        mOval.set(b.centerX() - mRadius, b.centerY() - mRadius, b.centerX() + mRadius, b.centerY() + mRadius);
        mPaint.setStrokeWidth(mBarWidth);
        mPaint.setColor(Color.GRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // Starts at -90 degrees, the top, and sweeps clockwise. Level 2500 sweeps 90 degrees, a
        // quarter ring.
        canvas.drawArc(mOval, -90, 360f * mLevel / MAX_LEVEL, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the ring is painted, so the rest stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
