/*
 * Downscales an image file in two steps, a power-of-two sample size at decode time and then exact
 * scaling to fit the box, and writes the result back over the same path.
 */
package com.xiaomi.bbs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks an image file in place to fit a box, written again as JPEG. */
public class ImageCompress {

    /** Returns whether the file was rewritten. The aspect ratio is kept; a smaller image is not enlarged. */
    public static boolean compress(String path, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        // Doubles the sample only while both halved sides still reach the box, so the decoded
        // image is never smaller than needed. For 4000x3000 in a 1000x1000 box this stops at 2,
        // because at 4 the height of 750 is too short.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // From 2000x1500 in that box, scale = min(1, 0.5, 0.667) = 0.5, which gives 1000x750; a
        // scale of 1 means no resize.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same bitmap, and recycling it then would destroy
            // the one about to be written.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("ImageCompress", e);
            return false;
        } finally {
            // Recycled only after compress has finished writing.
            bitmap.recycle();
        }
    }
}
