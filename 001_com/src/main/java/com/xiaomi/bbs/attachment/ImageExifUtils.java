/*
 * Converts between rotation angles in degrees and EXIF orientation tags, covering only the four
 * right-angle rotations; decodeFile2 uses exifOrientationToDegrees to rotate decoded images.
 */
package com.xiaomi.bbs.attachment;

import android.media.ExifInterface;

public final class ImageExifUtils {
    public static final int INFINITY = 0x7fffffff;
    public static final int INVALID = -1;

    public static int degreesToExifOrientation(int degrees) {
        // Shifts angles into 0 to 359, so -90 maps to ROTATE_90's opposite, 270; angles below -360
        // or not multiples of 90 fall through to NORMAL.
        degrees = (degrees + 360) % 360;
        if (degrees == 0) {
            return ExifInterface.ORIENTATION_NORMAL;
        } else if (degrees == 90) {
            return ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degrees == 180) {
            return ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degrees == 270) {
            return ExifInterface.ORIENTATION_ROTATE_270;
        }

        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Flip and transpose orientations, and any unknown value, map to 0 degrees.
     */
    public static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
