/*
 * Pages through photos for full-screen viewing, reading either a list of picked images or a
 * media-store cursor, as the local flag selects. For each page it decodes only the file's bounds,
 * sizes a Fresco request to the screen width, and builds a PhotoDraweeView with a progress
 * indicator. The page is tagged with its file URI, and destroyItem uses that tag to evict the
 * image from Fresco's memory cache before removing the view. In cursor mode the caller must assign
 * the public cursor field and call notifyDataSetChanged so the pager reads the new count.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.widget.fresco.CircleProgressBar;
import com.xiaomi.bbs.widget.fresco.photodraweeview.PhotoDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * Fresco view pager for local photos (local files)
 */
public class LocalPhotoViewerAdapter extends PagerAdapter {
    /**
     * Screen size is read once at construction and is not refreshed if the display changes later.
     */
    private int screenWidth;
    private int screenHeight;
    private final ArrayList<PickImageResult> pickedImages;
    /**
     * Selects the data source: true reads pickedImages, false reads the cursor.
     */
    private boolean local;
    /**
     * Copied into each PickImageResult built from a cursor row.
     */
    private String extra;
    /**
     * The constructor leaves this null, so getCount reports 0 in cursor mode until a caller
     * assigns it.
     */
    public Cursor cursor;

    public LocalPhotoViewerAdapter(Context context, boolean local, String extra, ArrayList<PickImageResult> pickedImages) {
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
        this.local = local;
        this.extra = extra;
        // Copies the list so later changes by the caller do not alter the page count; a null
        // argument is kept as null.
        this.pickedImages = pickedImages == null ? null : new ArrayList<>(pickedImages);
    }

    @Override
    public int getCount() {
        if (local) {
            return pickedImages == null ? 0 : pickedImages.size();
        } else {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * Returns null when the active source is absent. In local mode a position outside the list
     * throws IndexOutOfBoundsException. In cursor mode each call moves the shared cursor to
     * position and builds a new result from the DATA column.
     */
    public PickImageResult getPickImageResult(int position) {
        PickImageResult result = null;
        if (local) {
            result = pickedImages == null ? null : pickedImages.get(position);
        } else {
            if (cursor != null) {
                cursor.moveToPosition(position);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                result = new PickImageResult(path, extra);
            }
        }
        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        View view;
        final PickImageResult result = getPickImageResult(position);
        if (result != null) {
            String localPath = result.path;
            // decode photo dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            // calc new photo height
            final int imageViewDecodeWidth = screenWidth;
            // Scales the height to keep the aspect ratio at screen width. A 4000x3000 photo on a
            // 1080-wide screen gives 3000*1080/4000 = 810, and a zero dimension gives 0. The float
            // product avoids int overflow before the division.
            final int imageViewDecodeHeight = options.outHeight != 0 && options.outWidth != 0
                    ? (int) ((float) options.outHeight * imageViewDecodeWidth / options.outWidth) : 0;

            final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());

            // This URI is also set as the view's tag, and destroyItem evicts it from the memory
            // cache when the page goes away.
            Uri uri = Uri.fromFile(new File(localPath));
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setResizeOptions(ResizeOptions.forDimensions(imageViewDecodeWidth, imageViewDecodeHeight))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            photoView.setTag(uri);
            controllerBuilder.setImageRequest(request);
            // Passes the view's current controller so Fresco can reuse it rather than starting
            // from nothing.
            controllerBuilder.setOldController(photoView.getController());
            controllerBuilder.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    applyImageInfo(id, (ImageInfo) imageInfo, animatable);
                }

                // After the base handler runs, passes the decoded image's width and height to
                // photoView.update. It returns early when no image info arrives.
                public void applyImageInfo(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo == null || photoView == null) {
                        return;
                    }
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }
            });
            controllerBuilder.setAutoPlayAnimations(true);
            photoView.setController(controllerBuilder.build());

            GenericDraweeHierarchy hierarchy = photoView.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setProgressBarImage(new CircleProgressBar());
            }
            // The page must be added to the container here, because the pager only receives the
            // returned object.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view = photoView;
        } else {
            // With no result, a bare placeholder is returned without being added to the container.
            // It has no Uri tag, so destroyItem skips eviction for it.
            view = new View(container.getContext());
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        Object tag = view.getTag();
        // Only pages built from a photo carry a Uri tag.
        if (tag instanceof Uri) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            Log.d(getClass().getSimpleName(), tag.toString());
            imagePipeline.evictFromMemoryCache((Uri) tag);
        }
        container.removeView(view);
    }

}
