/*
 * Wraps the statistics SDK's static recording calls so events from the app go through one place.
 * Each count, calculate and property method passes its arguments on unchanged only when
 * isEnglishChannelAndNotMiuiSys returns false, which as written is every call. The page start and
 * end methods skip that check. They call the SDK directly and turn a MiStatException into a count
 * event plus a debug log instead of throwing, so callers need no try block.
 */
package com.xiaomi.bbs.util.mistat;

import android.app.Activity;

import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.mistatistic.sdk.MiStatException;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

/**
 * 流量统计接口
 */
public class BBSMiStatInterface {

    public static final String TAG = BBSMiStatInterface.class.getSimpleName();

    public static void recordCountEvent(String category, String event) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            MiStatInterface.recordCountEvent(category, event);
        }
    }

    public static void recordCountEvent(String category, String event, Map<String, String> attributes) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            MiStatInterface.recordCountEvent(category, event, attributes);
        }
    }

    public static void recordCalculateEvent(String category, String event, long value) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            MiStatInterface.recordCalculateEvent(category, event, value);
        }
    }

    public static void recordCalculateEvent(String category, String event, long duration,
                                            Map<String, String> attributes) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            MiStatInterface.recordCalculateEvent(category, event, duration, attributes);
        }
    }

    public static void recordStringPropertyEvent(String category, String event, String value) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            MiStatInterface.recordStringPropertyEvent(category, event, value);
        }
    }

    public static void recordNumericPropertyEvent(String category, String event, long value) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            MiStatInterface.recordNumericPropertyEvent(category, event, value);
        }
    }

    /**
     * The fallback count event uses the page_start_exception category with the exception key.
     * Unlike the gated methods, it bypasses the channel check.
     */
    public static void recordPageStart(Activity activity, String activityName) {
        try {
            MiStatInterface.recordPageStart(activity, activityName);
        } catch (MiStatException e) {
            MiStatInterface.recordCountEvent(MiStatConstants.Category.RECORD_PAGE_START_EXCEPTION,
                    MiStatConstants.Key.EXCEPTION);
            LogUtil.d(TAG, "MiStatException: " + e.toString());
        }
    }

    /**
     * Mirrors recordPageStart, reporting failures under the page_end_exception category.
     */
    public static void recordPageEnd(Activity activity, String activityName) {
        try {
            MiStatInterface.recordPageEnd(activity, activityName);
        } catch (MiStatException e) {
            MiStatInterface.recordCountEvent(MiStatConstants.Category.RECORD_PAGE_END_EXCEPTION,
                    MiStatConstants.Key.EXCEPTION);
            LogUtil.d(TAG, "MiStatException: " + e.toString());
        }
    }

    /**
     * Gate shared by every record method except the page ones; it returns a constant false, so
     * nothing is suppressed.
     */
    public static boolean isEnglishChannelAndNotMiuiSys() {
        return false;
    }
}
