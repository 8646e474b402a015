/*
 * Posts runnables to BbsApp's application handler, optionally after a delay, and holds a shared
 * queue named BbsStageThread.
 */
package com.xiaomi.bbs.util;

import com.xiaomi.bbs.BbsApp;

public class ThreadUtils {
    public static BbsDispatchQueue sStageQueue = new BbsDispatchQueue("BbsStageThread");

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    /**
     * The delay is in milliseconds. Even 0 queues the runnable instead of running it at once.
     */
    public static void runOnUiThread(Runnable runnable, long delay) {
        BbsApp.sApplicationHandler.postDelayed(runnable, delay);
    }

}
