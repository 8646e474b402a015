package com.xiaomi.bbs.util;

import android.view.View;

/** A click listener that ignores a second tap coming within a short time of the last one. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_MS = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        // elapsedRealtime doesn't jump when the wall clock is set, so a clock change can't block
        // or let through a click.
        long now = android.os.SystemClock.elapsedRealtime();
        // Zero means no click yet, so the first click always passes. A dropped click doesn't move
        // lastClickTime, so taps within 1000 ms don't extend the wait.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_MS) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
