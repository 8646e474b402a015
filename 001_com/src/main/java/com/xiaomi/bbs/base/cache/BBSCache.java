/*
 * Serves asynchronous reads from a Volley disk cache kept under the app cache directory. init
 * loads the disk index on a pool thread and then, back on the main thread, starts four
 * CacheDispatcher threads that take keys from a shared queue. get queues a key and records its
 * listener. The dispatchers call back through the CacheHandler methods here, parsing on the worker
 * thread and posting the hit and delivery callbacks to the main thread. Writes go straight to the
 * disk cache.
 */
package com.xiaomi.bbs.base.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.base.asynctask.BBSAsyncTask;
import com.xiaomi.bbs.base.asynctask.MessageSequenceId;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

public class BBSCache implements CacheHandler {

    protected static final int DEFAULT_THREAD_POOL_SIZE = 4;
    // cache for volley
    private static final String CACHE_DIR = "cache/network";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile BBSCache instance = null;
    protected Context mContext = BbsApp.getContext();
    private final Cache volleyCache;
    /**
     * A PriorityBlockingQueue of strings hands keys out in natural String order, not arrival
     * order: with "b" and "a" queued, "a" is taken first.
     */
    private final PriorityBlockingQueue<String> requestQueue;
    /**
     * Synchronized because dispatcher threads read it in parseCache while the main thread adds and
     * removes entries.
     */
    private Map<String, OnCacheListener> listeners;

    private final Handler mainHandler;
    private CacheDispatcher[] dispatchers;
    private final Executor mainThreadExecutor;

    private BBSCache() {
        File cacheDir = new File(mContext.getCacheDir(), CACHE_DIR);
        volleyCache = new DiskBasedCache(cacheDir);

        requestQueue = new PriorityBlockingQueue<>();
        listeners = Collections.synchronizedMap(new HashMap<String, OnCacheListener>(20, 0.75f));

        mainHandler = new Handler(Looper.getMainLooper());
        dispatchers = new CacheDispatcher[DEFAULT_THREAD_POOL_SIZE];
        // Sends dispatcher callbacks to the main looper so that cache and deliveryCache run on the
        // main thread.
        mainThreadExecutor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                mainHandler.post(command);
            }
        };
    }

    public static BBSCache getInstance() {
        BBSCache inst = instance;
        if (inst == null) {
            synchronized (BBSCache.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new BBSCache();
                }
            }
        }
        return inst;
    }

    /**
     * Keys that get queues before this finishes wait in the queue until the dispatchers start.
     */
    public void init() {
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startDispatchers() {
        for (int i = 0; i < dispatchers.length; i++) {
            CacheDispatcher dispatcher = new CacheDispatcher(
                    requestQueue, volleyCache, this, mainThreadExecutor);
            dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public void clearCacheDispatcher() {
        for (CacheDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    /**
     * Queuing the same key twice while the first is pending replaces its listener, so the first
     * delivery goes to the newer listener and removes it, and the second delivery finds no
     * listener.
     */
    public void get(String key, OnCacheListener listener) {
        requestQueue.add(key);
        listeners.put(key, listener);
    }

    public void put(String key, byte[] data) {
        // A null array is ignored; the entry carries only the data, with its other fields left at
        // their defaults.
        if (data != null) {
            Cache.Entry entry = new Cache.Entry();
            entry.data = data;
            volleyCache.put(key, entry);
        }
    }

    public void clear() {
        volleyCache.clear();
    }

    public void put(String key, Cache.Entry entry) {
        volleyCache.put(key, entry);
    }

    @Override
    public void cache(String key, boolean hit) {
        if (listeners.containsKey(key)) {
            OnCacheListener cacheListener = listeners.get(key);
            if (cacheListener != null) {
                cacheListener.onCached(hit);
            }
        }
    }

    @Override
    public Object parseCache(String key, byte[] data) {
        Object parsed = null;
        if (listeners.containsKey(key)) {
            OnCacheListener cacheListener = listeners.get(key);
            if (cacheListener != null) {
                parsed = cacheListener.onParse(data);
            }
        }
        return parsed;
    }

    @Override
    public void deliveryCache(String key, Object parsed, boolean hit) {
        if (listeners.containsKey(key)) {
            // Removing the listener closes the request, so a single get yields at most one
            // onResponse.
            OnCacheListener cacheListener = listeners.remove(key);
            if (cacheListener != null) {
                cacheListener.onResponse(parsed, hit);
            }
        }
    }

    private class InitTask extends BBSAsyncTask<Void, Void, Void> {

        @Override
        protected Void doTaskInBackground(Void[] x) {
            return initializeInBackground(x);
        }

        @Override
        protected void onTaskFinished(Void x) {
            onInitialized(x);
        }

        InitTask() {
            super(MessageSequenceId.gen());
        }

        protected Void initializeInBackground(Void... params) {
            volleyCache.initialize();
            return null;
        }

        protected void onInitialized(Void x) {
            startDispatchers();
        }
    }
}
