package com.xiaomi.bbs.imagecache;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** One {@link ImageCache} per name, its files in the app's cache directory under that name. */
public class ImageCacheManager {
    /** An eighth of the memory the app may use goes to each cache's bitmaps. */
    private static final int MEMORY_DIVISOR = 8;
    /**
     * 30 MB of files per named cache.
     */
    private static final long DISK_BYTES = 30L * 1024 * 1024;
    private static final Map<String, ImageCache> CACHES = new HashMap<>();

    public static synchronized ImageCache get(Context context, String name) {
        ImageCache cache = CACHES.get(name);
        if (cache == null) {
            // With maxMemory of 256 MB each cache gets 32 MB. The min keeps the cast to int in
            // range.
            int memory = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / MEMORY_DIVISOR);
            // Each name has its own directory. Later calls with the same name return this instance
            // whatever context they pass.
            cache = new ImageCache(new File(context.getApplicationContext().getCacheDir(), name), memory, DISK_BYTES);
            CACHES.put(name, cache);
        }
        return cache;
    }
}
