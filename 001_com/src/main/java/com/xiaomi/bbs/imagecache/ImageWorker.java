/*
 * Decides per request between the memory cache and a worker thread: loadImage cancels the view's
 * earlier task, shows a cached bitmap at once, or else shows the loading picture and submits a
 * Task to a pool chosen by load level. The view's tag holds its current Task, and a result posted
 * back to the main thread is shown only if that tag still names the same Task. pause, resume and
 * stop share pauseLock and the stopped flag with every Task's run.
 */
package com.xiaomi.bbs.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import android.graphics.Color;

/**
 * Loads {@link BaseImage}s into image views off the main thread: from the memory cache at once,
 * otherwise from disk (or the network, for an image that asks for it) on a worker, showing the
 * loading picture meanwhile. A view shows only the image asked for it last; asking again, or
 * {@link #cancel}, drops the earlier load. Loads wait while paused and are dropped when stopped.
 */
public class ImageWorker {
    /** Images of this load level and above go to the network's workers. */
    private static final int NETWORK_LEVEL = 3;
    /**
     * Two fixed pools shared by all workers: two threads for disk loads and three for network
     * loads.
     */
    private static final ExecutorService DISK_EXECUTOR = Executors.newFixedThreadPool(2);
    private static final ExecutorService NETWORK_EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean crossFade;
    private final Object pauseLock = new Object();
    private boolean paused;
    private volatile boolean stopped;

    public ImageWorker(Context context) {
        // The application context, where there is one, so holding the worker holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setLoadingBitmapCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
    }

    public void loadImage(BaseImage image, ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        // Cancelled first so an older load for a reused view cannot land after this one.
        cancelWork(imageView);
        // Without a cache nothing is read here, and the Task will return without loading.
        Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemCache(image.getMemCacheKey());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            image.processImageView(imageView, bitmap);
            return;
        }
        // The image's own loading picture wins over the worker's.
        Bitmap loading = image.getLoadingBitmap() != null ? image.getLoadingBitmap() : loadingBitmap;
        if (loading != null) {
            imageView.setImageBitmap(loading);
        }
        if (image instanceof HttpImage) {
            ((HttpImage) image).init(imageCache);
        }
        Task task = new Task(image, imageView);
        imageView.setTag(com.xiaomi.bbs.R.id.image_worker_task, task);
        // A load level of 3 or more goes to the network pool, anything lower to the disk pool.
        ExecutorService executor = image.getAsyncLoadLevel() >= NETWORK_LEVEL ? NETWORK_EXECUTOR : DISK_EXECUTOR;
        task.future = executor.submit(task);
    }

    /** Drops the load running for the view, if any. */
    public void cancel(ImageView imageView) {
        cancelWork(imageView);
    }

    public static void cancelWork(ImageView imageView) {
        Object tag = imageView.getTag(com.xiaomi.bbs.R.id.image_worker_task);
        if (tag instanceof Task) {
            ((Task) tag).cancel();
            // Clearing the tag also stops a finished load's post-back from showing in this view.
            imageView.setTag(com.xiaomi.bbs.R.id.image_worker_task, null);
        }
    }

    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            // Wakes every Task waiting in run so each rechecks the pause and its drop state.
            pauseLock.notifyAll();
        }
    }

    /** Drops every load of this worker, now and later. */
    public void stop() {
        // Never reset, so this worker drops all later loads as well; resume wakes the waiting
        // Tasks so they see it and return.
        stopped = true;
        resume();
    }

    private void show(ImageView imageView, Bitmap bitmap) {
        if (crossFade) {
            // Fades from what the view shows now, such as the loading picture, or from
            // transparent, over 200 ms.
            Drawable from = imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{from,
                    new BitmapDrawable(context.getResources(), bitmap)});
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class Task implements Runnable {
        private final BaseImage image;
        private final WeakReference<ImageView> viewRef;
        /**
         * Written on the main thread by cancel and read on a pool thread, hence volatile.
         */
        private volatile boolean cancelled;
        Future<?> future;

        Task(BaseImage image, ImageView imageView) {
            this.image = image;
            this.viewRef = new WeakReference<>(imageView);
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                // A Task that is already running is not interrupted; it sees cancelled at its next
                // check.
                future.cancel(false);
            }
        }

        private boolean dropped() {
            // A view that has been garbage-collected also drops the load.
            return cancelled || stopped || viewRef.get() == null;
        }

        @Override
        public void run() {
            synchronized (pauseLock) {
                // A loop, so a wake-up that finds the worker still paused waits again; an
                // interrupt ends the Task.
                while (paused && !dropped()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (dropped() || imageCache == null) {
                return;
            }
            Bitmap bitmap = image.getBitmap(imageCache);
            // The network is tried only when disk gave nothing, the image asks for it and the load
            // is still wanted.
            if (bitmap == null && image.needGetFromHttp() && !dropped()) {
                bitmap = image.getHttpBitmap(imageCache);
            }
            if (bitmap == null) {
                return;
            }
            // Cached even if the view has moved on meanwhile, so a later request for the same key
            // hits memory.
            imageCache.addBitmapToMemCache(image.getMemCacheKey(), bitmap);
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = viewRef.get();
                    // Back on the main thread: a view now asking for another image carries another
                    // Task in its tag, so this result is thrown away.
                    if (imageView == null || dropped() || imageView.getTag(com.xiaomi.bbs.R.id.image_worker_task) != Task.this) {
                        return;
                    }
                    imageView.setTag(com.xiaomi.bbs.R.id.image_worker_task, null);
                    show(imageView, result);
                    image.processImageView(imageView, result);
                }
            });
        }
    }
}
