package com.xiaomi.bbs.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image helpers: the image server's resize URLs, the image loader's display options, and the
 * small coloured dots of the board lists.
 */
public class ImageUtil {

    /**
     * The URL of a web image scaled by the image server to the given width (px) at the given JPEG
     * quality. Local and empty paths are returned as they are.
     */
    public static String xmTFSCompressWithQa(String url, int width, int quality) {
        if (!isWebUrl(url) || width <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&q=" + quality;
    }

    /** The URL of a web image cut by the image server to width x height (px). */
    public static String xmTFSCompressWithCut(String url, int width, int height) {
        if (!isWebUrl(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height + "&crop=1";
    }

    private static boolean isWebUrl(String url) {
        // Only http and https count; file paths and content uris pass through.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** A filled circle of the given colour ("#rrggbb" or "#aarrggbb"), size px across. */
    public static Bitmap drawCirclePoint(String color, int size) {
        // At least 1x1 because a bitmap can't have zero size. With a size of 0 or less the
        // circle's radius is not positive, so nothing is drawn.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int c = Color.GRAY;
        try {
            // A colour that parseColor rejects leaves the dot gray.
            c = Color.parseColor(color);
        } catch (RuntimeException e) {
            LogUtil.w("ImageUtil", "bad color " + color);
        }
        paint.setColor(c);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    public static DisplayImageOptions defaultOptions() {
        // RGB_565 takes 2 bytes a pixel instead of 4 and has no alpha.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions bbsAvatarOptions() {
        // considerExifParams turns the image by its EXIF orientation.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    public static DisplayImageOptions bbsDetailOptions() {
        // Kept only in the disk cache, not in memory.
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions mainTabOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
