/*
 * Draws a horizontal bar whose end caps are half circles of the view's height, with the done part
 * painted over a full-width track.
 */
package com.xiaomi.bbs.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with round ends that fills from the left to the progress, in percent (0 to 100): a light
 * track and an orange part done.
 */
public class RoundCornerProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.parseColor("#e5e5e5"));
        mProgressPaint.setColor(Color.parseColor("#ff6d00"));
    }

    public void setProgress(int progress) {
        // Clamps the value into 0 to 100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height makes each end a half circle.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        if (mProgress > 0) {
            // Never narrower than one full circle: at 2% of a 200 px bar that is 10 px tall, 4 px
            // is raised to 10, so small values still show a round dot.
            float width = Math.max(2 * radius, getWidth() * mProgress / (float) MAX);
            mRect.set(0, 0, width, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
