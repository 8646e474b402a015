package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A view flipper that tells a listener each time it turns to the next or the previous child,
 * whether by itself while flipping or by a call.
 */
public class NotifiableViewFlipper extends ViewFlipper {

    public interface OnFlipListener {
        void onShowPrevious(NotifiableViewFlipper flipper);

        void onShowNext(NotifiableViewFlipper flipper);
    }

    /**
     * One listener at most; a new one replaces the old.
     */
    private OnFlipListener mOnFlipListener;

    public NotifiableViewFlipper(Context context) {
        super(context);
    }

    public NotifiableViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mOnFlipListener = listener;
    }

    @Override
    public void showPrevious() {
        // The child changes first, so the listener already sees the new displayed child.
        super.showPrevious();
        if (mOnFlipListener != null) {
            mOnFlipListener.onShowPrevious(this);
        }
    }

    @Override
    public void showNext() {
        // Auto-flipping goes through showNext as well, so the listener hears those turns too.
        super.showNext();
        if (mOnFlipListener != null) {
            mOnFlipListener.onShowNext(this);
        }
    }
}
