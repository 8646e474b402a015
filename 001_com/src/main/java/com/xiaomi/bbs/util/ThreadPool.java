/*
 * Runs tasks on a shared pool of ten threads created when the class loads. Further tasks wait in
 * its queue.
 */
package com.xiaomi.bbs.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static int threadCount = 10;

    private static ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    public static void execute(Runnable runnable){
        executor.execute(runnable);
    }

}
