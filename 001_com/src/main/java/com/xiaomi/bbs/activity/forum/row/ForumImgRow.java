/*
 * Shows one image from a thread's content, sized to the padded screen width and loaded through
 * Fresco at a size chosen by Wi-Fi state and image size. bind converts the content's stated size
 * into a display size for loadImage, then sizes the view from the stated size through setLayout.
 * When no size is stated, a controller listener sizes the view once the decoded image arrives.
 * Tapping opens the photo viewer on the row's image list, and detaching removes the main
 * compressed image from the memory cache.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

public class ForumImgRow extends RelativeLayout implements ForumViewItem {

    private int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
    private SimpleDraweeView imageView;
    private boolean isWifi = false;
    /**
     * Uri of the compressed main request, kept so onDetachedFromWindow can evict it; null for
     * small images.
     */
    private Uri imageUri;
    private String logTag = getClass().getSimpleName();

    public ForumImgRow(Context context) {
        this(context, null);
    }

    public ForumImgRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumImgRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        imageView = new SimpleDraweeView(context);
        // Starts as wrap-content; setLayout later overwrites these params in place.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(imageView, params);
        isWifi = Utils.Network.isWifiConnected(BbsApp.getContext());
    }

    private void setLayout(Pair<Integer, Integer> imageSize) {
        // A zero side leaves the params untouched, which happens when bind has no stated size and
        // the listener will size the view later.
        if (imageSize.first != 0 && imageSize.second != 0) {
            // Images under 100 pixels on both sides are shown at their own pixel size rather than
            // stretched to the screen width.
            if (isSmallImage(imageSize.first, imageSize.second)) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = imageSize.first;
                layoutParams.height = imageSize.second;
                requestLayout();
            } else {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Large images fill the padded width and keep their aspect ratio; a width of 1000
                // and a 2000x3000 image give a height of 1500.
                layoutParams.width = Device.DISPLAY_WIDTH - padding * 2;
                float width = layoutParams.width;
                layoutParams.height = (int) (width * (imageSize.second * 1f / imageSize.first));
                requestLayout();
            }
        }
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap data) {
        int paddingPx = DensityUtil.dip2px(16.67f);
        setPadding(padding, paddingPx, padding, paddingPx);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap data) {
        ThreadContent content = data.content;
        // A null content gets past this check and is treated as an image of unknown size.
        int imgW = content != null ? content.getWidth() : 0;
        // loadImage receives the display size, not the source size. With DISPLAY_WIDTH 1080 and
        // padding 40, w = 1000, and a 2000x3000 image gives h = 3000*1000/2000 = 1500, so max =
        // 1500 and Wi-Fi asks for 900.
        if (imgW != 0) {
            int w = Device.DISPLAY_WIDTH - padding * 2;
            int h = content.getHeight() * w / imgW;
            loadImage(content, w, h);
        } else {
            Log.w(logTag, "imageSize unset tid = " + data.detailInfo.getThreadId());
            // With 0x0, loadImage treats the image as small, so it is requested from its raw url
            // without compression and sized by the listener.
            loadImage(content, 0, 0);
        }
        // Sizing uses the stated source size, so a small source keeps its pixel size even though
        // loadImage received the display size.
        setLayout(new Pair<Integer, Integer>(imgW, content != null ? content.getHeight() : 0));
        imageView.setOnClickListener(v -> openPhotoViewer(data));
    }


    void openPhotoViewer(ForumRowFactory.ForumRowWrap data) {
        // Nothing opens when the row carries no image list; imgIndex picks this image within it.
        if (data.imgList != null) {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, PhotoViewerActivity.class);
            intent.putStringArrayListExtra("ext_data_list", data.imgList);
            intent.putExtra("ext_cur_index", data.imgIndex);
            intent.putExtra("ext_subject", "");
            ctx.startActivity(intent);
        }
    }

    private void loadImage(ThreadContent content, int imgWidth, int imgHeight) {
        int max = 0;
        if (imgWidth <= 0 || imgHeight <= 0) max = 0;
        else max = imgWidth > imgHeight ? imgWidth : imgHeight;
        PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();
        imageUri = null;
        String img = content != null ? content.getImg() : null;
        // For a known size this holds only when the display width and height are both under 100;
        // otherwise the request is compressed.
        if (isSmallImage(imgWidth, imgHeight)) {
            b.setImageRequest(ImageRequest.fromUri(img));
        } else if (isWifi) {
            imageUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(img, max > 0 ? (int) (max * 0.6) : Device.DISPLAY_WIDTH * 546 / 900,
                    80));
            b.setLowResImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(img,
                    264, 90)));
        } else {
            imageUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(img, max > 0 ? (int) (max * 0.5) : Device.DISPLAY_WIDTH * 546 / 1080,
                    80));
        }
        // imageUri is reset above, so a small image keeps its direct request.
        if (imageUri != null) {
            b.setImageRequest(ImageRequest.fromUri(imageUri));
        }
        // An unknown size also covers a stated width with a zero height, since bind then passes a
        // height of 0.
        if (imgWidth == 0 || imgHeight == 0) {
            // size unknown up front: lay out once the real image size arrives
            b.setControllerListener(new BaseControllerListener<Object>() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    onImageInfoSet(id, (ImageInfo) imageInfo, anim);
                }

                public void onImageInfoSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // The decoded image's size goes to setLayout, so small images show at their
                    // pixel size and others span the width.
                    if (imageInfo != null) setLayout(new Pair<Integer, Integer>(imageInfo.getWidth(), imageInfo.getHeight()));
                }
            });
        }
        AbstractDraweeController controller = b.setOldController(imageView.getController()).setAutoPlayAnimations(true).build();
        imageView.setController(controller);

        GenericDraweeHierarchy hier = imageView.getHierarchy();
        if (hier == null) {
            hier = new GenericDraweeHierarchyBuilder(getResources()).build();
            imageView.setHierarchy(hier);
        }
        hier.setFadeDuration(300);
        hier.setPlaceholderImage(R.color.forum_image_place_holder);
        hier.setFailureImage(R.color.forum_image_place_holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imageUri != null) {
            // Only the main compressed request is evicted; the low-res request and raw small-image
            // requests stay in the cache.
            Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
        }
    }

    private boolean isSmallImage(int imgWidth, int imgHeight) {
        return imgWidth < 100 && imgHeight < 100;
    }
}
