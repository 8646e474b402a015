package com.xiaomi.passport.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads that the account screens' background tasks run on. */
public class XiaomiPassportExecutor {
    /**
     * Cached pool: idle threads are reused, and new ones are made when all are busy.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static ExecutorService getSingleton() {
        return sExecutor;
    }
}
