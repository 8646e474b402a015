/*
 * Callbacks a CacheDispatcher makes for each key: the hit-or-miss notice and the delivery run on
 * the main thread, and parsing runs on the worker thread.
 */
package com.xiaomi.bbs.base.cache;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

interface CacheHandler {

    @MainThread
    void cache(String key, boolean hit);

    @WorkerThread
    Object parseCache(String key, byte[] data);

    @MainThread
    void deliveryCache(String key, Object parsed, boolean hit);
}
