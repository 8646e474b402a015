/*
 * Stand-in for the system's com.xiaomi.miui.analyticstracker.AnalyticsTracker (a vendor stats
 * service, not served by any registry): within a session it keeps the events tracked, in order.
 */
package com.xiaomi.miui.analyticstracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsTracker {
    private static AnalyticsTracker sInstance;
    private final List<String> events = new ArrayList<>();
    private boolean inSession;

    public static synchronized AnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker();
        }
        return sInstance;
    }

    public synchronized void startSession(Context context) {
        inSession = true;
    }

    public synchronized void endSession() {
        inSession = false;
    }

    /** Kept only between startSession and endSession. */
    public synchronized void trackEvent(String event) {
        if (inSession) {
            events.add(event);
        }
    }

    public synchronized List<String> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
