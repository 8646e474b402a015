/*
 * Worker thread that takes cache keys from a shared blocking queue, reads each one from the Volley
 * cache and reports the outcome to a CacheHandler. Main-thread callbacks are posted through the
 * given executor, while parsing runs on this thread. Several dispatchers may share one queue, and
 * take hands each key to exactly one of them.
 */
package com.xiaomi.bbs.base.cache;

import com.android.volley.Cache;
import com.xiaomi.bbs.util.StringUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

class CacheDispatcher extends Thread {
    private final BlockingQueue<String> queue;
    private final Cache cache;
    private final CacheHandler listener;
    private final Executor executor;
    /**
     * Set only by quit; an interrupt ends the loop only once this is true, and otherwise the loop
     * goes back to waiting.
     */
    private volatile boolean running = false;

    CacheDispatcher(BlockingQueue<String> queue, Cache cache, CacheHandler listener, Executor executor) {
        this.queue = queue;
        this.cache = cache;
        this.listener = listener;
        this.executor = executor;
    }

    public void quit() {
        running = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {

            String key = null;
            try {
                key = queue.take();
                final Cache.Entry entry = cache.get(key);
                // A miss reports onCached(false) and then an empty delivery, both from one posted
                // runnable.
                if (entry == null) {
                    final String keyHit = key;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.cache(keyHit, false);
                            listener.deliveryCache(keyHit, null, false);
                        }
                    });
                    continue;
                }
                final String keyHit = key;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.cache(keyHit, true);
                    }
                });
                // Parsing runs here on the worker thread. The main handler runs posted runnables
                // in order, so the hit notice comes before the delivery.
                final Object parsed = listener.parseCache(key, entry.data);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.deliveryCache(keyHit, parsed, true);
                    }
                });
            } catch (InterruptedException e) {
                if (running) {
                    return;
                }
            } catch (Throwable t) {
                if (StringUtils.notEmpty(key)) {
                    final String __key = key;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.deliveryCache(__key, null, false);
                        }
                    });
                }
            }
        }
    }
}
