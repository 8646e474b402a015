package com.xiaomi.bbs.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.xiaomi.bbs.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoded bitmaps in memory (sized in bytes) over their files in a {@link DiskLruCache}. The disk
 * part is missing (null) when its directory can't be opened; then only memory is used.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private final LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskLruCache;
    private final BitmapReader reader = new BitmapReader();

    public ImageCache(File diskDir, int memoryBytes, long diskBytes) {
        memoryCache = new LruCache<String, Bitmap>(memoryBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sized in bytes, so memoryBytes bounds the pixel memory rather than the count of
                // bitmaps.
                return value.getByteCount();
            }
        };
        try {
            // One value per key: the file index is always 0.
            diskLruCache = DiskLruCache.open(diskDir, 1, 1, diskBytes);
        } catch (IOException e) {
            // The disk part stays null, and every disk method checks for that.
            LogUtil.e(TAG, e);
        }
    }

    public DiskLruCache getDiskLruCache() {
        return diskLruCache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /** The bitmap kept on disk under the key, decoded near the size (0 for full size); null if none. */
    public Bitmap getBitmapFromDiskCache(String key, int width, int height, Bitmap.Config config) {
        return diskLruCache == null ? null : reader.read(diskLruCache, key, width, height, config);
    }

    /** Keeps the bitmap on disk, as PNG when it has transparency and JPEG otherwise. */
    public void addBitmapToDiskCache(String key, Bitmap bitmap) {
        if (diskLruCache == null || key == null || bitmap == null) {
            return;
        }
        DiskLruCache.Editor editor = diskLruCache.edit(key);
        // Another write of this key is open, so this one is skipped.
        if (editor == null) {
            return;
        }
        try {
            OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
            boolean ok;
            try {
                // Quality 90 applies to JPEG only; PNG is lossless and ignores it.
                ok = bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed before commit so the buffered bytes reach the temporary file.
                ImageCacheUtils.closeQuietly(out);
            }
            if (ok) {
                editor.commit();
            } else {
                // A failed compression discards the temporary file, and any earlier copy stays.
                editor.abort();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            try {
                editor.abort();
            } catch (IOException ignored) {
            }
        }
    }

    public void clearMemCache() {
        memoryCache.evictAll();
    }
}
