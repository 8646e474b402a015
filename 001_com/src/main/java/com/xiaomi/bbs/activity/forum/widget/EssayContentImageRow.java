/*
 * Forum row that shows a post's images in a FlowLayout and opens the photo viewer at the tapped
 * image. bind passes the row's image list to bindImages, which clears the container, restores its
 * inflated width and adds one view per image through addImage. addImage lays out a lone image at
 * nearly full screen width with its aspect ratio, four images as a 2x2 grid and any other count in
 * rows of three. It then loads a compressed, auto-rotated, centre-cropped image through Fresco.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ImagesBean;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class EssayContentImageRow extends LinearLayout implements ForumViewItem {
    /**
     * Gap in px above each image and between images in a row.
     */
    private int margin = DensityUtil.dip2px(5.0F);
    private FlowLayout flowLayout;
    /**
     * Width from the inflated layout, kept so that the narrowing done for four images can be
     * undone on the next bind.
     */
    private int defaultContainerWidth;

    public EssayContentImageRow(Context context) {
        this(context, null);
    }

    public EssayContentImageRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayContentImageRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.essay_content_image_item, this);
        flowLayout = (FlowLayout) findViewById(R.id.imageContainer);
        defaultContainerWidth = flowLayout.getLayoutParams().width;
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap item) {
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap item) {
        bindImages(item.mImagesDetailInfo);
    }

    private void bindImages(List<ImagesBean> data) {
        flowLayout.removeAllViews();
        ViewGroup.LayoutParams containerParams = flowLayout.getLayoutParams();
        // The four-image case narrows this shared container, so a later bind with another count
        // must restore the width first.
        if (containerParams.width != defaultContainerWidth) {
            containerParams.width = defaultContainerWidth;
            flowLayout.setLayoutParams(containerParams);
        }

        // The URL list only sets how many views are created; a null list creates none.
        ArrayList<String> urls = new ArrayList<String>();
        if (data != null) {
            for (ImagesBean image : data) {
                urls.add(image.getAttachment());
            }
        }
        for (int i = 0; i < urls.size(); i++) {
            SimpleDraweeView iv = new SimpleDraweeView(getContext());
            // The tag is the image's index in the list.
            iv.setTag(Integer.valueOf(i));
            addImage(i, iv, data);
        }
    }

    private  double imageWidth;
    private  double imageHeight;

    private void addImage(int position, SimpleDraweeView image, List<ImagesBean> images) {
        final int imageSize = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40.0F)) / 3;
        FlowLayout.LayoutParams params = null;

        if (images.size() == 1) {
            String h = images.get(0).getHeight();
            String w = images.get(0).getWidth();

            int height = parseDimension(h);
            int width = parseDimension(w);

            int targetWidth;
            // Missing or non-numeric dimensions parse to 0 and give a square as wide as the screen
            // minus 26.67dp.
            if (height == 0 || width == 0) {
                final int size = Device.DISPLAY_WIDTH - DensityUtil.dip2px(26.67F);
                targetWidth = size;
                params = new FlowLayout.LayoutParams(size, size);
            } else {
                final int maxWidth = Device.DISPLAY_WIDTH - DensityUtil.dip2px(26.67F);

                // Height scales by the width ratio in integer math. Example: maxWidth 1000 and an
                // 800x1200 image give targetH 1500, and the larger of 1000 and 1500 becomes the
                // requested compressed width.
                int targetH = height * maxWidth / width;
                if (maxWidth > targetH) {
                    targetWidth = maxWidth;
                } else {
                    targetWidth = targetH;
                }
                params = new FlowLayout.LayoutParams(maxWidth, targetH);
            }
            // A lone image gets no margins.
            image.setOnClickListener(view -> openPhotoViewer(view.getContext(), position, extractImageUrls(images)));
            flowLayout.addView(image, params);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(ImageUtil.xmTFSCompressWithQa(images.get(position).getAttachment(),
                            targetWidth, 75)))
                    .setRotationOptions(RotationOptions.autoRotate())
                    .build();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(R.color.forum_image_place_holder)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            image.setHierarchy(hierarchy);
            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setAutoPlayAnimations(true)
                            .setOldController(image.getController())
                            .build();

            image.setController(controller);
            // Returns early because the lone image is already added and loaded; the shared code
            // below would add it a second time.
            return;
        } else if (images.size() == 4) {
            final int targetSize = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40.0F)) / 3;
            imageWidth = targetSize;
            imageHeight = targetSize;
            ViewGroup.LayoutParams layoutParams = flowLayout.getLayoutParams();
            // Two and a half image widths make the FlowLayout wrap after two images, forming a 2x2
            // grid.
            layoutParams.width = (int) (imageWidth * 2 + imageWidth / 2);
            flowLayout.setLayoutParams(layoutParams);
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            // Even positions form the left column and get a right margin.
            int focusMarginRight = (position % 2 < 1) ? margin : 0;
            params.setMargins(0, margin, focusMarginRight, 0);
        } else {
            params = new FlowLayout.LayoutParams(imageSize, imageSize);
            //如果不是每一行的最后一个要设置右边距
            int focusMarginRight = (position % 3 < 2) ? margin : 0;
            params.setMargins(0, margin, focusMarginRight, 0);
        }

        image.setOnClickListener(view -> openPhotoViewer(view.getContext(), position, extractImageUrls(images)));

        flowLayout.addView(image, params);

        String attachment = images.get(position).getAttachment();
        final int toTargeSize = imageSize;
        // Every multi-image case requests a compressed image at imageSize, which also equals the
        // four-image targetSize.
        String compressPath = ImageUtil.xmTFSCompressWithQa(attachment, toTargeSize, 75);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(compressPath))
                .setRotationOptions(RotationOptions.autoRotate())
                .build();

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(R.color.forum_image_place_holder)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        image.setHierarchy(hierarchy);
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .setOldController(image.getController())
                        .build();

        image.setController(controller);
    }

    /**
     * Example: "640" gives 640, while "12.5" and "-3" fail isDigitsOnly and give 0.
     */
    private int parseDimension(String str) {
        // isDigitsOnly accepts an empty string, which Integer.parseInt would reject, so an empty
        // or missing value gives 0 like any other non-numeric one.
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            return Integer.parseInt(str);
        }
        return 0;
    }

    /**
     * A null list gives an empty list.
     */
    final ArrayList<String> extractImageUrls(List<ImagesBean> images) {
        ArrayList<String> urls;
        if (images == null) {
            urls = new ArrayList<>(0);
        } else {
            urls = new ArrayList<>(images.size());
            for (ImagesBean image : images) {
                urls.add(image.getAttachment());
            }
        }
        return urls;
    }

    /**
     * Starts the photo viewer at the given index with the full URL list and an empty subject.
     */
    void openPhotoViewer(Context context, int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("ext_data_list", urls);
        intent.putExtra("ext_cur_index", position);
        intent.putExtra("ext_subject", "");
        context.startActivity(intent);
    }
}
