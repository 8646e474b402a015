package com.xiaomi.passport.utils;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;

/** Tracks an event of the account screens, when they were given a tracker. */
public class AnalyticsHelper {
    public static void trackEvent(AnalyticsTracker tracker, String event) {
        // A null tracker makes this a no-op, so callers need not check.
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }
}
