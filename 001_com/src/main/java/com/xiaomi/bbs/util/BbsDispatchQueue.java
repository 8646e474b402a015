/*
 * Runs a dedicated thread with its own Looper and hands messages and runnables to it through a
 * Handler created on that thread. The constructor names and starts the thread. Sends and posts
 * made before run has created the handler wait on the lock until it exists.
 */
package com.xiaomi.bbs.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BbsDispatchQueue extends Thread {

    private Handler handler;
    /**
     * Static, so every instance waits and is notified on the same monitor; each waiter rechecks
     * its own handler field.
     */
    private static final Object lock = new Object();

    public BbsDispatchQueue(String threadName) {
        setName(threadName);
        start();
    }

    public void sendMessage(Message message) {
        this.sendMessage(message, 0);
    }

    public void sendMessage(Message message, long delay) {
        try {
            synchronized (lock) {
                // Looping guards against spurious wakeups and against notifications from other
                // instances.
                while (handler == null) {
                    lock.wait();
                }
            }
        } catch (Exception e) {
        }
        // A delay of zero or less sends at once; otherwise the delay is in milliseconds.
        if (delay <= 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void postRunnable(Runnable runnable) {
        this.postRunnable(runnable, 0);
    }

    public void postRunnable(Runnable runnable, long delay) {
        try {
            synchronized (lock) {
                while (handler == null) {
                    lock.wait();
                }
            }
        } catch (Exception e) {
        }
        if (delay <= 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    public void run() {
        // The no-argument Handler binds to the current thread's Looper, so prepare must come
        // first.
        Looper.prepare();
        synchronized (lock) {
            handler = new Handler();
            lock.notifyAll();
        }
        // Processes the queue here; run does not return until the looper quits.
        Looper.loop();
    }
}
