/*
 * Decodes an image from a content Uri at reduced size and compresses bitmaps to JPEG bytes.
 * Decoding takes two passes over the Uri. The first pass reads only the bounds,
 * calculateInSampleSize picks a power-of-two scale from them, and the second pass decodes the
 * pixels at that scale.
 */
package com.norlatix.internal.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * Returns 1 when neither dimension exceeds the request. Otherwise it doubles the factor while
     * both halved dimensions, divided by the factor, still exceed the request. For example,
     * 4000x3000 with a 1000x1000 request has halves of 2000x1500. Factor 1 passes, since 1500>1000
     * and 2000>1000, so the factor becomes 2. At 2, 750>1000 fails, so the result is 2 and the
     * image decodes at 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            for (inSampleSize = 1; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri fileUri, int reqWidth, int reqHeight) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        // A dimension of -1 means the stream could not be decoded as an image, so null is
        // returned.
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The first stream was consumed by the bounds pass, so the Uri is opened again for the
        // real decode.
        inputStream = context.getContentResolver().openInputStream(fileUri);
        Bitmap cameraBitmap = BitmapFactory.decodeStream(inputStream, null, sampleOptions);
        inputStream.close();
        return cameraBitmap;
    }

    public static byte[] bitmapToJpegBytes(Bitmap bmp, int quality) {
        // Null or recycled bitmaps give null instead of throwing in compress.
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        try {
            // Closing a ByteArrayOutputStream has no effect on its buffer, so the bytes are
            // returned even if close fails.
            byteArrayOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "bmp2byteArr failed", e);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
