/*
 * Wraps Glide request builders so images load with shared settings. Each request caches the
 * transformed result on disk, skips the memory cache, and fits the image to the view's center,
 * with the gray line drawable or a caller-given resource as the placeholder. The Context overloads
 * load only when the context is an Activity, so other contexts leave the view untouched.
 * pauseGlideRequests and resumeGlideRequests pause and restart the Glide requests tied to a
 * context.
 */
package com.xiaomi.bbs.qanda.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.bbs.R;

import java.lang.ref.WeakReference;

public class GlideUtil {

    public static void loadDrawableImage(Fragment fragment, ImageView imageView, String url) {
        // The weak reference is read back at once while the parameter still holds the view, so get
        // returns the same view. The null check only catches a null argument.
        WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        imageView = weakReference.get();
        if (imageView != null) {
            // Glide.with(fragment) ties the request to the fragment's lifecycle. Because the
            // memory cache is skipped, each bind reloads from the disk result cache.
            Glide.with(fragment).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.solid_gray_line).crossFade().fitCenter().into(imageView);
        }
    }

    public static void loadDrawableImage(Fragment fragment, ImageView imageView, String url,
            int errorId) {
        WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        imageView = weakReference.get();
        if (imageView != null) {
            Glide.with(fragment).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(errorId).crossFade()
                    .fitCenter().into(imageView);
        }

    }

    public static void loadDrawableImage(Context context, ImageView imageView, String url) {
        WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        imageView = weakReference.get();
        // An application or service context fails the Activity check, and the image is not loaded.
        if (imageView != null && context instanceof Activity) {
            Glide.with(context).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.solid_gray_line).crossFade().fitCenter().into(imageView);
        }
    }

    public static void loadDrawableImage(Context context, ImageView imageView,
                                         String url, int width, int height) {
        // Delegates with cross-fading turned on.
        loadDrawableImage(context, imageView, url, width, height, true /* cross fade */);
    }

    public static void loadDrawableImage(Context context, ImageView imageView,
            String url, int width, int height, boolean isCrossFade) {
        WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        imageView = weakReference.get();
        if (imageView != null && context instanceof Activity) {
            DrawableRequestBuilder<String> drawableRequestBuilder =
                    Glide.with(context).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.solid_gray_line)
                    .fitCenter().override(width, height);
            // The builder is not reassigned here, which relies on Glide's builder methods changing
            // and returning the same builder.
            if (isCrossFade) {
                drawableRequestBuilder.crossFade();
            } else {
                drawableRequestBuilder.dontAnimate();
            }
            drawableRequestBuilder.into(imageView);
        }
    }

    public static void loadDrawableImage(Context context, ImageView imageView, String url,
            int errorId) {
        WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        imageView = weakReference.get();
        if (imageView != null && context instanceof Activity) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(errorId).skipMemoryCache(true).fitCenter().crossFade().into(imageView);
        }
    }

    public static void loadDrawableImage(Context context, String url, Target<Bitmap> target) {
        if (context instanceof Activity) {
            // asBitmap hands the target a Bitmap instead of setting an ImageView, so the caller's
            // Target decides what happens with the image.
            Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.solid_gray_line).skipMemoryCache(true).fitCenter()
                    .into(target);
        }
    }

    /**
     * Loads the image with the given transformation applied.
     *
     * @param transformation BitmapTransformation
     * @see BitmapTransformation
     */
    public static void loadTransformImage(Context context, ImageView imageView,
            String url, BitmapTransformation transformation) {
        final WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        imageView = weakReference.get();
        // Same Activity and null checks as the other loaders, with the caller's
        // BitmapTransformation passed to transform.
        if (imageView != null && context instanceof Activity) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.solid_gray_line).skipMemoryCache(true)
                    .transform(transformation).fitCenter().crossFade().into(imageView);
        }
    }

    public static void resumeGlideRequests(Context context) {

        // Restarts requests that pauseGlideRequests stopped for the same context.
        Glide.with(context).resumeRequests();
    }

    public static void pauseGlideRequests(Context context) {
        // Requests already in flight are paused until resumeGlideRequests is called with a context
        // that maps to the same Glide manager.
        Glide.with(context).pauseRequests();
    }
}
