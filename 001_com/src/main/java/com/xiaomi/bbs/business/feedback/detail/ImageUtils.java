/*
 * Helpers that load images into views or Glide targets, pick a GIF path by URL suffix, work out a
 * power-of-two down-sampling factor, and scale a bitmap to a given width. Each load method does
 * nothing unless it runs on the main thread, which is checked by comparing the current looper with
 * the main looper.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

public class ImageUtils {

    /**
     * A null or empty URL loads nothing and leaves the view as it is. A URL ending in "gif" takes
     * the animated path, and anything else is loaded as a normal drawable with the placeholder.
     */
    public static void loadImage(ImageView mImage, String url, int defRes) {
        if (url != null && !TextUtils.isEmpty(url)) {
            if (isGif(url)) {
                loadGifImage(mImage, url);
            } else {
                loadDrawableImage(mImage, url, defRes);
            }
        }
    }

    public static void loadDrawableImage(final ImageView imageView, String bitmapUrl, int defRes) {
        WeakReference<ImageView> mImageWeakReference = new WeakReference<>(imageView);
        ImageView tmpImageView = mImageWeakReference.get();
        if (tmpImageView != null) {
            // A call made off the main thread is dropped silently; nothing is queued or posted to
            // run later.
            if (isMainThread()) {
                // This caches every form of the image on disk, shows defRes while loading, and
                // cross-fades when the image arrives.
                Glide.with(tmpImageView.getContext()).load(bitmapUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defRes).crossFade().into(tmpImageView);
            }
        }
    }

    public static void loadGifImage(final ImageView imageView, String gifUrl) {
        WeakReference<ImageView> mImageWeakReference = new WeakReference<>(imageView);
        ImageView tmpImageView = mImageWeakReference.get();
        if (tmpImageView != null) {
            if (isMainThread()) {
                // GIFs skip both the disk cache and the memory cache, so each call fetches the
                // image again.
                Glide.with(tmpImageView.getContext()).load(gifUrl)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(tmpImageView);
            }
        }
    }

    public static boolean isGif(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        // The suffix match is case-sensitive and checks only the end of the string: "a.gif" is
        // true, while "a.GIF" and "a.gif?w=1" are false.
        return imageUrl.endsWith("gif");
    }

    /**
     * Decodes a bitmap that fits inside targetWidth by targetHeight, keeping its aspect ratio,
     * with no animation, and hands it to the given target.
     */
    public static void loadUriImage(final Context context, String imageUrl, int targetWidth, int targetHeight, Target<Bitmap> target) {
        WeakReference<Context> mContextWeakReference = new WeakReference<>(context);
        Context tmpContext = mContextWeakReference.get();
        if (tmpContext != null) {
            if (isMainThread()) {
                Glide.with(tmpContext)
                        .load(imageUrl)
                        .asBitmap()
                        .override(targetWidth, targetHeight)
                        .fitCenter()
                        .dontAnimate()
                        .into(target);
            }
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The result stays 1 when the image already fits. Otherwise it doubles while both
        // half-sizes still exceed the target. For 4000x3000 with a 1000x1000 target, the halves
        // are 2000 and 1500; the loop moves to 2, then 1000 is not above 1000, so it returns 2.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 以2的幂递增，直到半宽或半高不再大于目标尺寸
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Scales both axes by width divided by the bitmap's width, so the aspect ratio is kept: an
     * 800x600 bitmap with width 400 uses a scale of 0.5 and gives 400x300.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int width) {
        Matrix matrix = new Matrix();
        float scale = (width * 1.0f) / bitmap.getWidth();
        matrix.setScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance when no change is needed, so the source is
        // recycled only when a new bitmap was made. Callers must not use the passed bitmap after
        // this call.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
