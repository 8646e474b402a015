package com.xiaomi.bbs.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap reader
 */
public class BitmapReader {
    /**
     * Attempt to read Bitmap from DiskLruCache
     *
     * @param cache  Disk cache
     * @param key    Key
     * @param width  Requested width
     * @param height Requested height
     * @param config Requested config
     * @return Bitmap or null if errors happened
     */
    public Bitmap read(DiskLruCache cache, String key, int width, int height, Bitmap.Config config) {
        Bitmap result;
        // The lock on the cache covers both opens made by readWithError, so another reader's
        // access cannot interleave between them.
        synchronized (cache) {
            try {
                result = readWithError(cache, key, width, height, config);
            } catch (IOException e) {
                // Only IOException maps to null; OutOfMemoryError still reaches the caller.
                result = null;
            }
        }
        return result;
    }

    /**
     * Try to read bitmap
     *
     * @param cache  Cache
     * @param key    Key
     * @param width  Requested width
     * @param height Requested height
     * @param config Requested config
     * @return Bitmap or <b>null</b> if cache not contains requested image
     * @throws OutOfMemoryError if memory exhausted
     * @throws IOException      if disk error happened
     */
    public Bitmap readWithError(DiskLruCache cache, String key, int width, int height, Bitmap.Config config) throws OutOfMemoryError, IOException {
        Bitmap result = null;
        DiskLruCache.Snapshot snapshot = null;
        InputStream inputStream = null;

        try {
            snapshot = cache.get(key);
            inputStream = snapshot != null ? snapshot.getInputStream(0) : null;

            if (null != inputStream) {
                // A zero width or height means no target size, so the image is decoded at full
                // size.
                if (0 == width || 0 == height) {
                    result = BitmapFactory.decodeStream(inputStream);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, options);

                    // The bounds pass consumes the stream, so the entry is closed and opened again
                    // to decode the pixels from the start.
                    ImageCacheUtils.closeQuietly(snapshot);
                    ImageCacheUtils.closeQuietly(inputStream);

                    snapshot = cache.get(key);
                    inputStream = snapshot != null ? snapshot.getInputStream(0) : null;

                    // The entry can vanish between the two opens; in that case the result stays
                    // null.
                    if (null != inputStream) {
                        options.inSampleSize = calculateInSampleSize(options, width, height);
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = config;
                        result = BitmapFactory.decodeStream(inputStream, null, options);
                    }
                }
            }
        } finally {
            ImageCacheUtils.closeQuietly(snapshot);
            ImageCacheUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * Example: a 4000x3000 image with a 400x300 target gives round(3000/300)=10. Its 12,000,000
     * pixels / 100 = 120,000 is under the 240,000 cap, so the result stays 10.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // The smaller side sets the ratio, so the decoded short side comes close to the requested
        // size.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so an additional
            // limit is set on the number of pixels.
            final float totalPixels = width * height;

            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // The loop raises the sample size until the decoded pixel count is at most twice the
            // requested area, which limits very wide or tall images.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
}
