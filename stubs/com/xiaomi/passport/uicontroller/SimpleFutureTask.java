/*
 * Stand-in for the passport SDK's SimpleFutureTask (the vendor's SDK, which can't be had here): a
 * task whose callback runs on the main thread once it has ended, unless it was cancelled.
 */
package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class SimpleFutureTask<T> extends FutureTask<T> {

    public interface Callback<T> {
        void call(SimpleFutureTask<T> task);
    }

    private final Callback<T> mCallback;

    public SimpleFutureTask(Callable<T> callable, Callback<T> callback) {
        super(callable);
        mCallback = callback;
    }

    @Override
    protected void done() {
        if (mCallback == null || isCancelled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    mCallback.call(SimpleFutureTask.this);
                }
            }
        });
    }
}
