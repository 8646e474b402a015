/*
 * Loads a local image file as a reduced-size bitmap, either sampled toward a requested width and
 * height or capped at a maximum pixel count. getBitmap first asks the given ImageCache's disk
 * store for the thumbnail. On a miss it reads the file's bounds, chooses a power-of-two sample
 * size, decodes the file and writes the result back to disk. The cache keys combine the path with
 * the size settings. Finished images go to an optional listener through processImageView, and the
 * static diskKey turns strings into keys with runs of separator characters replaced, remembering
 * the results.
 */
package com.xiaomi.bbs.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.xiaomi.bbs.util.LogUtil;

public class ThumbnailImage extends BaseImage {
    private static final int MODE_EXACT_SIZE = 0;
    private static final int MODE_MAX_PIXELS = 1;
    private String filePath;
    private int width, height;
    private int maxPixels;
    private int mode;

    /**
     * Memoizes diskKey results, with a 1 MB budget charged by the byte length of each stored key
     * string; the url keys themselves are not counted.
     */
    private static final LruCache<String, String> keyCache = new LruCache(1 * 1024 * 1024) {
        @Override
        protected int sizeOf(Object key, Object val) {
            return measureSize((String) key, (String) val);
        }

        protected int measureSize(String key, String val) {
            if (val == null) {
                return 0;
            }
            return val.getBytes().length;
        }
    };

    public ThumbnailImage(String path, int size) {
        this.filePath = path;
        this.maxPixels = size;
        mode = MODE_MAX_PIXELS;
    }

    public ThumbnailImage(String path, int width, int height) {
        this.filePath = path;
        this.width = width;
        this.height = height;
        mode = MODE_EXACT_SIZE;
    }

    @Override
    public String getMemCacheKey() {
        // The mode and its size parameters are part of the key, so the same file loaded at
        // different sizes gets separate cache entries.
        if (mode == MODE_EXACT_SIZE) {
            return "thumbnail" + filePath + "-" + width + "X" + height;
        } else {
            return "thumbnail" + filePath + "-" + maxPixels;
        }
    }

    @Override
    public String getDiskCacheKey() {
        return HttpImage.diskKey(getMemCacheKey());
    }

    @Override
    public Bitmap getBitmap(ImageCache cache) {

        // disk cache
        Bitmap bitmap = cache.getBitmapFromDiskCache(getDiskCacheKey(), width, height, null);
        if (bitmap == null) {
            if (mode == MODE_EXACT_SIZE) {
                final BitmapFactory.Options opt = new BitmapFactory.Options();

                // set options.inJustDecodeBounds to true
                opt.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight without
                // allocating pixels; the sample size below is computed from them.
                BitmapFactory.decodeFile(filePath, opt);

                // set options.inJustDecodeBounds to false
                opt.inJustDecodeBounds = false;

                opt.inSampleSize = BitmapReader.calculateInSampleSize(opt, width, height);

                bitmap = BitmapFactory.decodeFile(filePath, opt);
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();

                // read the bound of source image before loading data
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opt);

                int width = opt.outWidth;
                int height = opt.outHeight;
                int shrinkTimes = 0;
                // Halves both sides until the area fits, e.g. 4000x3000 with a limit of 1,000,000
                // goes to 2000x1500 and then 1000x750, giving shrinkTimes 2.
                while (width * height > maxPixels) {
                    width /= 2;
                    height /= 2;
                    shrinkTimes++;
                }
                /* step back one halving so the decoded image stays above the limit;
                 * the matrix scale below trims it down to the limit
                 */
                if (shrinkTimes > 0) {
                    shrinkTimes--;
                    width *= 2;
                    height *= 2;
                }
                try {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = (int) Math.pow(2, shrinkTimes);
                    bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
                    // For a 2000x1500 decode against 1,000,000 pixels the area ratio is 1/3, and
                    // its square root of about 0.577 scales each side to roughly 1155x866.
                    if (bitmap != null && bitmap.getWidth() * bitmap.getHeight() > maxPixels) {
                        double ratio = ((double) maxPixels) / (bitmap.getWidth() * bitmap.getHeight());
                        ratio = Math.pow(ratio, 0.5);
                        Matrix matrix = new Matrix();
                        matrix.postScale((float) ratio, (float) ratio);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                } catch (OutOfMemoryError error) {
                    LogUtil.e("OOM error", error + "");
                    return null;
                }
            }
            // The disk entry is stored under the same key that was looked up above, so the next
            // call for this path and size is served from disk.
            cache.addBitmapToDiskCache(getDiskCacheKey(), bitmap);
        }
        try {
            ExifInterface ei = new ExifInterface(filePath);
        } catch (Exception ex) {
        }

        return bitmap;
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return loadingImage;
    }

    @Override
    public void processImageView(ImageView imageView, Bitmap bmp) {
        if (listener != null) {
            listener.onComplete(imageView, bmp);
        }
    }

    public interface CompletedListener {
        public void onComplete(ImageView imageView, Bitmap bmp);

    }

    private CompletedListener listener;

    public void setCompletedListener(CompletedListener listener) {
        this.listener = listener;
    }

    public Bitmap loadingImage = null;

    @Override
    public int getAsyncLoadLevel() {
        return 1;
    }

    @Override
    public Bitmap getHttpBitmap(ImageCache cache) {
        return null;
    }

    /**
     * Maps a string to a key by turning each of . : / , % ? & = and space into '+' and then
     * collapsing runs, e.g. "a/b.jpg" becomes "a+b+jpg". A null argument throws. Lookup and insert
     * share the lock on keyCache, so concurrent callers do not compute the same entry twice.
     */
    public static String diskKey(String url) {
        synchronized (keyCache) {
            if (url == null) {
                throw new RuntimeException("Null url passed in");
            } else {
                String key = keyCache.get(url);
                if (key == null) {
                    key = url.replaceAll("[.:/,%?&= ]", "+").replaceAll("[+]+", "+");
                    keyCache.put(url, key);
                }
                return key;
            }
        }
    }

}
