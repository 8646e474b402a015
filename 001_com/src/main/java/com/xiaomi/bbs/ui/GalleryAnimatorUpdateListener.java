/*
 * Animator update listener that passes each frame's ValueAnimator, with the GalleryActivityView$1
 * bound when it is created, to GalleryActivityView$1.access$5800.
 */
package com.xiaomi.bbs.ui;

import android.animation.ValueAnimator;

final class GalleryAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final GalleryActivityView$1 target;

    private GalleryAnimatorUpdateListener(GalleryActivityView$1 target) {
        this.target = target;
    }

    /**
     * Returns a fresh listener per target, so no state is shared between animations.
     */
    public static ValueAnimator.AnimatorUpdateListener create(GalleryActivityView$1 target) {
        return new GalleryAnimatorUpdateListener(target);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        GalleryActivityView$1.access$5800(target, animation);
    }
}
