/*
 * Tracks whether the user must enter a lock pattern again. After startTick, checkPattern lets the
 * user through without input as long as checks come within five minutes of each other, and each
 * passing check extends the window. Turning the screen off closes the window at once. onCreate and
 * onDestroy reference-count callers: the screen listener is registered for the first caller, and
 * it is unregistered and the window closed when the last one leaves, so the two calls must be
 * paired. All state is static, so every caller shares one window.
 */
package com.xiaomi.payment.data;

import android.os.Bundle;

import com.xiaomi.payment.PaymentApp;

public class LockPatternObserver {

    private static final ScreenObserver sScreenObserver = new ScreenObserver();
    private static final PatternTickWindow sPatternTickWindow = new PatternTickWindow();
    private static int sPatternableCount = 0;
    private static final ScreenObserver.ScreenStateListener sScreenStateListener = new ScreenObserver.ScreenStateListener() {

        @Override
        public void onScreenOn() {

        }

        @Override
        public void onScreenOff() {
            sPatternTickWindow.stopTick();
        }
    };

    /**
     * The window is measured from the last start or update, not from the first start.
     */
    private static class PatternTickWindow {
        private boolean mTicking = false;
        private long mLastStartTickTime = 0;

        public void startTick() {
            mTicking = true;
            updateTick();
        }

        public void stopTick() {
            mTicking = false;
        }

        public void updateTick() {
            mLastStartTickTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            boolean expired = true;
            if (mTicking) {

                long currentTime = System.currentTimeMillis();
                // five minutes later
                if (currentTime - mLastStartTickTime > 1000 * 60 * 5) {
                    mTicking = false;
                } else {
                    expired = false;
                }
            }

            return expired;
        }
    }

    public static void onCreate() {
        if (sPatternableCount == 0)
            sScreenObserver.requestScreenStateUpdate(PaymentApp.getContext(), sScreenStateListener);
        sPatternableCount++;
    }

    public static void onDestroy() {
        // Extra onDestroy calls are ignored, so the count never goes negative.
        if (sPatternableCount > 0) {
            sPatternableCount--;
            if (sPatternableCount == 0) {
                sScreenObserver.stopScreenStateUpdate();
                sPatternTickWindow.stopTick();
            }
        }
    }

    public static void startTick() {
        sPatternTickWindow.startTick();
    }

    /**
     * Returns true when pattern input is required; a false answer also renews the window.
     */
    public static boolean checkPattern() {
        boolean requesetInput = false;
        if (sPatternTickWindow.isExpired()) {
            requesetInput = true;
        } else {
            sPatternTickWindow.updateTick();
        }
        return requesetInput;
    }

    public static void restoreInstance(Bundle savedInstanceState) {
        // Missing keys read back as 0 and false, which makes the next checkPattern require input.
        // The bundle must be non-null.
        sPatternTickWindow.mLastStartTickTime = savedInstanceState.getLong("last_start_time");
        sPatternTickWindow.mTicking = savedInstanceState.getBoolean("ticking");
    }

    public static void saveInstance(Bundle outState) {
        outState.putLong("last_start_time", sPatternTickWindow.mLastStartTickTime);
        outState.putBoolean("ticking", sPatternTickWindow.mTicking);
    }
}
