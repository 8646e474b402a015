/*
 * Detects the soft keyboard by listening to global layout passes of a view and comparing the root
 * view height with the visible window frame. A difference above 300 pixels marks it open, below
 * 300 marks it closed, and the single registered listener is told only when the state flips.
 */
package com.xiaomi.bbs.editor.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean keyboardOpen;
    private View contentView;
    private SoftKeyboardStateListener stateListener;

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardClosed();

        void onSoftKeyboardOpened();
    }

    /**
     * Registers itself on the view tree at construction, so layout changes are tracked from then
     * on.
     */
    public SoftKeyboardStateHelper(View v) {
        this.contentView = v;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.contentView.getRootView().getHeight();
        // For a root height of 2000 and a visible frame from 0 to 1200 the difference is 800,
        // which reports opened; exactly 300 keeps the current state.
        int heightDiff = screenHeight - (r.bottom - r.top);
        if (!this.keyboardOpen && heightDiff > 300) {
            this.keyboardOpen = true;
            notifyOpened();
        } else if (this.keyboardOpen && heightDiff < 300) {
            this.keyboardOpen = false;
            notifyClosed();
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void notifyOpened() {
        if (this.stateListener != null) {
            this.stateListener.onSoftKeyboardOpened();
        }
    }

    private void notifyClosed() {
        if (this.stateListener != null) {
            this.stateListener.onSoftKeyboardClosed();
        }
    }
}
