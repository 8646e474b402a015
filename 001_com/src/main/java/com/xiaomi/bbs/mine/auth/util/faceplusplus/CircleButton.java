/*
 * Shows a liveness step icon whose look follows setState. Set the resource ids and the duration
 * through the chained setters first, because setState reads them. Entering the running state
 * starts a 0-to-1 ValueAnimator over the duration, and each update sets progress and redraws.
 * onDraw then strokes an arc that starts at the top and sweeps 360 times progress degrees. Every
 * state change cancels the previous animation and resets progress to 0.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * One step of the liveness check. State 0 waits, 1 runs (highlighted, with a ring that fills
 * over the step's duration), 2 passed (highlighted), 3 failed (the normal image, dimmed).
 */
public class CircleButton extends ImageView {
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    private int normalResId;
    private int highLightResId;
    private long duration;
    private int state = STATE_WAIT;
    private float progress;
    private ValueAnimator animator;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public CircleButton(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        ringPaint.setColor(0xFF3FD1E4);
    }

    public CircleButton setNormalAndHighLightResId(int normalResId, int highLightResId) {
        this.normalResId = normalResId;
        this.highLightResId = highLightResId;
        setImageResource(normalResId);
        return this;
    }

    public CircleButton setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setState(int state) {
        this.state = state;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        // Only the failed state is dimmed, to 40% opacity. Every other state is fully opaque.
        setAlpha(state == STATE_FAILED ? 0.4f : 1f);
        setImageResource(state == STATE_RUNNING || state == STATE_SUCCESS ? highLightResId : normalResId);
        // Only the running state animates. The success and wait states show a still image with no
        // ring.
        if (state == STATE_RUNNING) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_RUNNING) {
            // Insetting by half the stroke width, 3 pixels here, keeps the whole stroke inside the
            // view's bounds.
            float inset = ringPaint.getStrokeWidth() / 2;
            ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // At a progress of 0.25 the sweep is 90 degrees, a quarter ring from twelve to three
            // o'clock.
            canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
        }
    }
}
