/*
 * Sweeps a horizontal line down the view once every two seconds while scanning. startScanning
 * replaces any running animator with an endless linear 0-to-1 animation and shows the view.
 * stopScanning cancels the animation and hides the view. onDraw draws only while an animator
 * exists.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Overlay of the face frame: while scanning, a line sweeps from top to bottom over and over.
 */
public class ScanningView extends View {
    private static final long SWEEP_MS = 2000;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float position;

    public ScanningView(Context context) {
        super(context);
        linePaint.setColor(0xFF3FD1E4);
        linePaint.setStrokeWidth(4);
    }

    public void startScanning() {
        // Stopping first keeps a repeated call from leaving an older animator running.
        stopScanning();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        setVisibility(VISIBLE);
    }

    public void stopScanning() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            // A fraction of 0.5 on a 400-pixel-high view puts the line at y = 200.
            float y = getHeight() * position;
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }
}
