package com.xiaomi.payment.data;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's content for the soft keyboard coming up or going away: the keyboard is
 * taken as shown when the visible frame is shorter than the root view by more than a quarter.
 */
public class KeyboardObserver {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    private final View mRootView;
    private final Rect mVisibleFrame = new Rect();
    private KeyboardVisibilityListener mListener;
    private boolean mKeyboardVisible;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getWindowVisibleDisplayFrame(mVisibleFrame);
                    int rootHeight = mRootView.getRootView().getHeight();
                    // Example: root 1920 tall and visible frame 1100 gives 820 > 480, so the
                    // keyboard counts as shown. The quarter margin keeps system bars from
                    // counting.
                    boolean visible = rootHeight - mVisibleFrame.height() > rootHeight / 4;
                    // The listener hears only changes, not every layout pass.
                    if (visible != mKeyboardVisible) {
                        mKeyboardVisible = visible;
                        if (mListener != null) {
                            mListener.onKeyboardVisibilityChanged(visible);
                        }
                    }
                }
            };

    public KeyboardObserver(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
    }

    /** Starts watching with the given listener; null stops watching. */
    public void setKeyboardListener(KeyboardVisibilityListener listener) {
        ViewTreeObserver observer = mRootView.getViewTreeObserver();
        // Removing first means the layout listener is never registered twice.
        observer.removeOnGlobalLayoutListener(mLayoutListener);
        // The last known state is kept, so a new listener hears only the next change.
        mListener = listener;
        if (listener != null) {
            observer.addOnGlobalLayoutListener(mLayoutListener);
        }
    }
}
