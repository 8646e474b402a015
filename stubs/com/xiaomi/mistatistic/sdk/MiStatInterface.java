// Stand-in for the vendor's statistics SDK (com.xiaomi.mistatistic.sdk.MiStatInterface), which is
// not served. Nothing is uploaded: the events are counted in memory by category and event. Like
// the SDK, page records before initialize() raise MiStatException.
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MiStatInterface {
    private static boolean initialized;
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static synchronized void initialize(Context context, String appId, String appKey,
            String channel) throws MiStatException {
        // Every argument is ignored and only the flag is set, unlike the SDK, which uses the app
        // id, key and channel it is given.
        initialized = true;
    }

    /**
     * Empty in this stub, whereas the SDK applies the upload policy and interval.
     */
    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableLog(boolean enable) {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }

    public static synchronized void recordCountEvent(String category, String event) {
        String key = category + "/" + event;
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    public static void recordCountEvent(String category, String event, Map<String, String> attributes) {
        recordCountEvent(category, event);
    }

    /**
     * The value is dropped: the call only adds one to the same category/event count that
     * recordCountEvent keeps.
     */
    public static void recordCalculateEvent(String category, String event, long value) {
        recordCountEvent(category, event);
    }

    public static void recordCalculateEvent(String category, String event, long value,
            Map<String, String> attributes) {
        recordCountEvent(category, event);
    }

    public static void recordStringPropertyEvent(String category, String event, String value) {
        recordCountEvent(category, event);
    }

    public static void recordNumericPropertyEvent(String category, String event, long value) {
        recordCountEvent(category, event);
    }

    public static synchronized void recordPageStart(Activity activity, String page) throws MiStatException {
        if (!initialized) {
            throw new MiStatException("not initialized");
        }
    }

    public static synchronized void recordPageEnd(Activity activity, String page) throws MiStatException {
        if (!initialized) {
            throw new MiStatException("not initialized");
        }
    }

}
