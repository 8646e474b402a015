package com.xiaomi.bbs.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

/** The EXIF facts of a photo that the gallery upload checks and shows. */
public class ExifUtil {
    private static final String TAG = "ExifUtil";
    /** A gallery photo must be wider than this many pixels. */
    public static final int MIN_WIDTH = 1500;

    /**
     * Null when the file can't be read; callers treat that as a photo without EXIF.
     */
    private static ExifInterface read(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static void print_exif(String path) {
        LogUtil.d(TAG, path + ": " + get_exif(path));
    }

    /** Whether the photo names the camera that took it. */
    public static boolean exif_available(String path) {
        ExifInterface exif = read(path);
        return exif != null && !TextUtils.isEmpty(exif.getAttribute(ExifInterface.TAG_MAKE));
    }

    /**
     * Surrounding spaces and letter case of the Make tag are ignored.
     */
    public static boolean xiaomi_make(String path) {
        ExifInterface exif = read(path);
        String make = exif == null ? null : exif.getAttribute(ExifInterface.TAG_MAKE);
        return make != null && make.trim().equalsIgnoreCase("Xiaomi");
    }

    public static boolean width_available(String path) {
        // Strictly wider: 1500 px fails and 1501 passes. An unreadable file counts as 0 and fails.
        return width_and_height(path)[0] > MIN_WIDTH;
    }

    /** Camera, focal length, aperture, exposure time and ISO, those present, on one line. */
    public static String get_exif(String path) {
        ExifInterface exif = read(path);
        if (exif == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Parts are joined by two spaces, and an absent part is left out with its prefix, e.g.
        // "f/1.8  4.0mm  0.01s  ISO100".
        append(sb, "", exif.getAttribute(ExifInterface.TAG_MODEL));
        append(sb, "f/", exif.getAttribute(ExifInterface.TAG_F_NUMBER));
        // 0 when the tag is absent or can't be parsed, and the focal length is then skipped. The
        // double prints as "4.0mm".
        double focal = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0);
        if (focal > 0) {
            append(sb, "", focal + "mm");
        }
        append(sb, "", exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) == null ? null
                : exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) + "s");
        append(sb, "ISO", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String prefix, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(prefix).append(value);
        }
    }

    /** {width, height} of the image in pixels; {0, 0} when it can't be read. */
    public static int[] width_and_height(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixels are decoded or allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The decoder leaves -1 in outWidth and outHeight when it fails; that is clamped to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
