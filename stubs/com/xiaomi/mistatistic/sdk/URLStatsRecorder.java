// Stand-in for the vendor's statistics SDK (com.xiaomi.mistatistic.sdk.URLStatsRecorder), which is
// not served: it would record the app's HTTP calls; here it only keeps whether that was asked.
package com.xiaomi.mistatistic.sdk;

public class URLStatsRecorder {
    static boolean autoRecord;

    public static void enableAutoRecord() {
        autoRecord = true;
    }
}
