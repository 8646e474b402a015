package com.xiaomi.bbs.util;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * The size of Fresco's decoded-image cache: a quarter of the memory the app may use (at most
 * 32 MB), so that images in long lists don't crowd out the rest of the app.
 */
public class MyBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 128;
    private final ActivityManager activityManager;

    public MyBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // Worked example: a memory class of 96 MB gives 24 MB, and one of 256 MB gives 64 MB,
        // which is capped to 32 MB.
        int maxCacheSize = Math.min(activityManager.getMemoryClass() * 1024 * 1024 / 4, 32 * 1024 * 1024);
        // In Fresco's order: total bytes, total entries, then an eviction queue of a quarter of
        // each, and no single image larger than an eighth of the total.
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, maxCacheSize / 4,
                MAX_CACHE_ENTRIES / 4, maxCacheSize / 8);
    }
}
