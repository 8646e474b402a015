/*
 * Forwards every animation frame to AttachmentDrawable's static pulsing-value handler, together
 * with the drawable captured when the listener was made.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.animation.ValueAnimator;

final class AttachmentAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final AttachmentDrawable drawable;

    private AttachmentAnimatorListener(AttachmentDrawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Each call builds a new listener that holds the given drawable for as long as the animator
     * keeps the listener.
     */
    public static ValueAnimator.AnimatorUpdateListener create(AttachmentDrawable drawable) {
        return new AttachmentAnimatorListener(drawable);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        AttachmentDrawable.onPulsingAnimationValueUpdated(drawable, animation);
    }
}
