/*
 * Represents a remote image identified by a path. It builds a download URL for the image, either
 * full size or through a thumbnail spec, and stores a decoded bitmap in a local cache directory
 * under a name derived from the path. Instances come only from a static LRU cache keyed by path,
 * so get, getPoster and getIconImage hand back the same shared object for a repeated path, and a
 * thumbnail format set on it is seen by every holder. ThumbnailFormat encodes size limits, image
 * type and quality into a path segment that getUrl places between the thumbnail host and the image
 * path. When no valid format is set, getUrl falls back to the plain download host.
 */
package com.xiaomi.payment.data;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.xiaomi.bbs.util.Coder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Image {
    private static final String TAG = "PaymentImage";

    public static final int IMAGE_CACHE_CAPACITY = 100;

    /**
     * Created lazily by init or get; it holds at most IMAGE_CACHE_CAPACITY entries and evicts the
     * least recently used one.
     */
    private static ImageCache sImageCache;

    private static String NORMAL_HOST = "http://file.store.example/mfc/download/";

    private static String THUMNAIL_HOST = "http://file.store.example/mfc/thumbnail/";

    /**
     * The static factories each set one thumbnail type and only the limits that type needs; the
     * other limits stay at 0.
     */
    public static class ThumbnailFormat {

        /**
         * The type constants decide which limits checkFormat requires and which letters
         * getThumbnailFormatProperty emits.
         */
        public static final int THUMBNAIL_MAX_LENGTH = 0;
        public static final int THUMBNAIL_MAX_WIDTH = 1;
        public static final int THUMBNAIL_MAX_HEIGHT = 2;
        public static final int THUMBNAIL_MAX_WIDTH_HEIGHT = 3;

        public static final int FORMAT_JPEG = 0;
        public static final int FORMAT_PNG = 1;
        public static final int QUALITY_DEFAULT = 80;

        private int mThumbnailType;
        private int mImageFormat;
        private int mMaxWidth = 0;
        private int mMaxHeight = 0;
        private int mMaxLength = 0;
        private int mImageQuality = QUALITY_DEFAULT;

        /**
         * The factories do no validation. A non-positive limit or an unknown fmt only shows up
         * later, when checkFormat returns false and getUrl falls back to the full-size URL.
         */
        public static ThumbnailFormat getMaxWidthHeightThumnail(int maxWidth, int maxHeight,
                int fmt) {
            ThumbnailFormat format = new ThumbnailFormat();
            format.mMaxWidth = maxWidth;
            format.mMaxHeight = maxHeight;
            format.mThumbnailType = THUMBNAIL_MAX_WIDTH_HEIGHT;
            format.mImageFormat = fmt;
            return format;
        }

        public static ThumbnailFormat getMaxLengthThumnail(int maxLength, int fmt) {
            ThumbnailFormat format = new ThumbnailFormat();
            format.mMaxLength = maxLength;
            format.mThumbnailType = THUMBNAIL_MAX_LENGTH;
            format.mImageFormat = fmt;
            return format;
        }

        public static ThumbnailFormat getMaxWidthThumnail(int maxWidth, int fmt) {
            ThumbnailFormat format = new ThumbnailFormat();
            format.mMaxWidth = maxWidth;
            format.mThumbnailType = THUMBNAIL_MAX_WIDTH;
            format.mImageFormat = fmt;
            return format;
        }

        public static ThumbnailFormat getMaxHeightThumnail(int maxHeight, int fmt) {
            ThumbnailFormat format = new ThumbnailFormat();
            format.mMaxHeight = maxHeight;
            format.mThumbnailType = THUMBNAIL_MAX_HEIGHT;
            format.mImageFormat = fmt;
            return format;
        }

        public void setImageQuality(int quality) {
            // Out-of-range values reset to the default instead of being clamped: 120 and -5 both
            // become 80, while 0 and 100 are kept.
            if (quality > 100 || quality < 0)
                mImageQuality = QUALITY_DEFAULT;
            else
                mImageQuality = quality;
        }

        /**
         * return [jpeg|png]/[l<len>|w<w>|h<h>|w<w>h<h>]q<quality>
         */
        String getThumbnailFormatProperty() {
            // An invalid format yields null, which getUrl treats the same as having no format.
            if (!checkFormat())
                return null;

            StringBuilder builder = new StringBuilder();

            if (mImageFormat == FORMAT_JPEG)
                builder.append("jpeg");
            else if (mImageFormat == FORMAT_PNG)
                builder.append("png");

            builder.append("/");

            // Example: a max-width-height JPEG at 720x1280 with default quality gives
            // "jpeg/w720h1280q80"; a max-length PNG of 200 at quality 50 gives "png/l200q50".
            if (mThumbnailType == THUMBNAIL_MAX_LENGTH)
                builder.append("l" + mMaxLength);
            else if (mThumbnailType == THUMBNAIL_MAX_WIDTH)
                builder.append("w" + mMaxWidth);
            else if (mThumbnailType == THUMBNAIL_MAX_HEIGHT)
                builder.append("h" + mMaxHeight);
            else if (mThumbnailType == THUMBNAIL_MAX_WIDTH_HEIGHT) {
                builder.append("w" + mMaxWidth);
                builder.append("h" + mMaxHeight);
            }

            builder.append("q" + mImageQuality);

            return builder.toString();
        }

        /**
         * True only when the image format is JPEG or PNG and every limit the chosen type uses is
         * positive.
         */
        public boolean checkFormat() {
            boolean isCorrect = false;

            if (mImageFormat == FORMAT_JPEG || mImageFormat == FORMAT_PNG) {
                if (mThumbnailType == THUMBNAIL_MAX_LENGTH)
                    isCorrect = mMaxLength > 0;
                else if (mThumbnailType == THUMBNAIL_MAX_WIDTH)
                    isCorrect = mMaxWidth > 0;
                else if (mThumbnailType == THUMBNAIL_MAX_HEIGHT)
                    isCorrect = mMaxHeight > 0;
                else if (mThumbnailType == THUMBNAIL_MAX_WIDTH_HEIGHT)
                    isCorrect = mMaxWidth > 0 && mMaxHeight > 0;
            }

            return isCorrect;
        }
    }

    /**
     * Null means the full-size image is requested.
     */
    private ThumbnailFormat mFormat;

    private String mPath;

    private String mLocalName;

    public static void init() {
        if (sImageCache == null)
            sImageCache = new ImageCache(
                    IMAGE_CACHE_CAPACITY);
    }

    /**
     * Only ImageCache.getCached calls this, and only with a non-empty path, so every cached
     * instance has both mPath and mLocalName set.
     */
    private Image(String path) {
        if (!TextUtils.isEmpty(path)) {
            mPath = path;
            mLocalName = Coder.encodeMD5(mPath);
        }
    }

    /**
     * Returns null for a null or empty path; otherwise returns the shared instance for that path,
     * creating and caching it on first request.
     */
    public static Image get(String path) {
        if (sImageCache == null)
            init();
        return sImageCache.getCached(path);
    }

    public final String getUrl() {
        String url;

        if (mFormat == null) {
            url = Connection.connect(NORMAL_HOST, mPath);
        } else {
            String thumnailProperty = mFormat.getThumbnailFormatProperty();
            if (TextUtils.isEmpty(thumnailProperty))
                url = Connection.connect(NORMAL_HOST, mPath);
            else {
                // The thumbnail URL is assembled in two steps: the thumbnail host plus the
                // property segment, then that result plus the image path.
                String thumnailUrl = Connection.connect(THUMNAIL_HOST, thumnailProperty);
                url = Connection.connect(thumnailUrl, mPath);
            }
        }
        return url;
    }

    public void setThumbnailFormat(ThumbnailFormat format) {
        mFormat = format;
    }

    /**
     * Checks only that the file exists, not that its content is a complete image.
     */
    public final boolean hasLocalCache(File cacheDir) {
        if (!TextUtils.isEmpty(mLocalName)) {
            File srcFile = new File(cacheDir, mLocalName);
            if (srcFile.exists())
                return true;
        }
        return false;
    }

    public final File getLocalCacheFile(File cacheDir) {
        if (!TextUtils.isEmpty(mLocalName)) {
            return new File(cacheDir, mLocalName);
        } else {
            Log.e(TAG, "Image has no cache name");
        }

        return null;
    }

    public String getLocalName() {
        return mLocalName;
    }

    /**
     * Compresses the bitmap as JPEG at quality 90 into the cache file. If compress fails or
     * anything throws, the finally block tries to delete the partly written file, so a failed save
     * should not leave a file for hasLocalCache to find.
     */
    public boolean save(Bitmap bitmap, File cacheDir) {
        boolean succeed = false;
        BufferedOutputStream bos = null;
        File file = null;
        try {
            file = getLocalCacheFile(cacheDir);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            if (bos != null) {
                succeed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            }
        } catch (Exception e) {
            succeed = false;
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed before the delete so the file is no longer held open when
                // it is removed.
                if (bos != null) {
                    bos.close();
                }
                if (!succeed) {
                    Log.e("Image", "saveJPEG error, remove the output file.");
                    file.delete();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return succeed;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash below depend only on mPath, matching how ImageCache keys its
        // entries.
        return o != null && o instanceof Image && mPath != null ? mPath.equals(((Image) o).mPath)
                : false;
    }

    @Override
    public int hashCode() {
        return mPath == null ? 0 : mPath.hashCode();
    }

    /**
     * getCached locks the cache object, so the lookup and the put happen as one step and two
     * threads asking for the same path receive the same instance.
     */
    private static class ImageCache extends LruCache<String, Image> {

        public ImageCache(int maxSize) {
            super(maxSize);
        }

        public Image getCached(String path) {
            synchronized (this) {
                Image image = null;

                if (!TextUtils.isEmpty(path)) {
                    image = get(path);
                    if (image == null) {
                        image = new Image(path);
                        put(path, image);
                    }
                }

                return image;
            }
        }

    }

    /**
     * Sets a display-size JPEG thumbnail on the shared instance, replacing any format another
     * caller set on it earlier.
     */
    public static Image getPoster(String path) {
        Image image = get(path);
        if (image != null) {
            ThumbnailFormat thumbnailFormat = ThumbnailFormat.getMaxWidthHeightThumnail(
                    Client.DISPLAY_WIDTH, Client.DISPLAY_HEIGHT, ThumbnailFormat.FORMAT_JPEG);
            image.setThumbnailFormat(thumbnailFormat);
        }
        return image;
    }

    /**
     * Passing a null format resets the shared instance to the full-size URL.
     */
    public static Image getIconImage(String path,
            ThumbnailFormat thumnailFormat) {
        Image image = null;
        image = get(path);
        if (image != null) {
            image.setThumbnailFormat(thumnailFormat);
        }
        return image;
    }
}
