/*
 * Shows a vertical list of product description images as one section of a vlayout DelegateAdapter,
 * with one SimpleDraweeView per URL. Binding reads optional w and h query parameters from each
 * URL. When both are digit strings, the view is resized to the image's aspect ratio and loaded
 * through a Fresco controller at a reduced size. Otherwise it keeps its square size and is loaded
 * directly at screen width. The URL list is copied at construction and is not changed afterwards.
 */
package com.xiaomi.bbs.activity.product.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductDescAdapter extends DelegateAdapter.Adapter<ProductViewHolder> {

    private Context context;
    /**
     * The adapter keeps its own copy of the caller's URLs, so later changes to that list do not
     * alter the item count.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    public ProductDescAdapter(Context context, List<String> list) {
        this.context = context;
        // A null list leaves the adapter empty rather than failing.
        if (list != null) imageUrls.addAll(list);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        // Each cell starts as a screen-width square; loadImage may later replace the height to
        // match the image's aspect ratio.
        imageView.setLayoutParams(new VirtualLayoutManager.LayoutParams(Device.DISPLAY_WIDTH, Device.DISPLAY_WIDTH));
        return new ProductViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        if (holder.itemView instanceof SimpleDraweeView) {
            SimpleDraweeView imageView = (SimpleDraweeView) holder.itemView;
            loadImage(imageUrls.get(position), imageView);
        }
    }

    private void loadImage(String url, SimpleDraweeView imageView) {
        Uri uri = Uri.parse(url);
        // Size hints are read from the URL itself. A missing parameter gives null, which fails the
        // isEmpty check below.
        String w = uri.getQueryParameter("w");
        String h = uri.getQueryParameter("h");
        int displayWidth = Device.DISPLAY_WIDTH;
        // Both hints must be present and all digits. For example, w=800&h=600 takes the sized
        // path, while w=800 alone or h=abc falls back.
        if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)
                && TextUtils.isDigitsOnly(w) && TextUtils.isDigitsOnly(h)) {
            int rawWidth = Integer.parseInt(w);
            int rawHeight = Integer.parseInt(h);
            setAspectRatio(imageView, rawWidth, rawHeight);
            loadFrescoImage(imageView, url, rawWidth, rawHeight);
        } else {
            // With no usable size, the view keeps its square layout and the image is requested at
            // screen width with quality 75.
            imageView.setImageURI(ImageUtil.xmTFSCompressWithQa(url, displayWidth, 75));
        }
    }

    private void setAspectRatio(SimpleDraweeView imageView, float rawWidth, float rawHeight) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The width is two pixels under the screen width, and the height follows the hint ratio.
        // For example, a 1080-pixel screen with w=800 and h=600 gives 1078 by 808.
        lp.width = Device.DISPLAY_WIDTH - 2;
        lp.height = (int) (lp.width * (1f * rawHeight / rawWidth));
        // The existing params object is changed in place rather than set again, so a layout pass
        // has to be requested explicitly.
        imageView.requestLayout();
    }

    private void loadFrescoImage(SimpleDraweeView img, String url, int rawWidth, int rawHeight) {
        // request half of the larger side, or a screen-relative width when the size is unknown
        int rawSize = rawWidth > 0 && rawHeight > 0 ? (rawWidth < rawHeight ? rawHeight : rawWidth) : 0;
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // For example, w=800 and h=600 give rawSize 800 and a 400-pixel request at quality 80.
        // When a side is zero, rawSize is 0 and the request is 546/1080 of the screen width, which
        // is 546 on a 1080-pixel screen.
        String newUrl = ImageUtil.xmTFSCompressWithQa(url, rawSize > 0 ? (int) (rawSize * 0.5) : (Device.DISPLAY_WIDTH * 546 / 1080), 80);
        Uri uri = Uri.parse(newUrl);
        if (uri != null) {
            controllerBuilder.setImageRequest(ImageRequest.fromUri(uri));
        }
        // Passing the old controller lets Fresco reuse it when the view is rebound; animated
        // images start playing on their own.
        controllerBuilder.setOldController(img.getController())
                .setAutoPlayAnimations(true);
        img.setController(controllerBuilder.build());
        GenericDraweeHierarchy h = img.getHierarchy();
        // A default hierarchy is built only when the view has none; the fade and placeholder
        // colors are applied either way.
        if (h == null) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            h = builder.build();
            img.setHierarchy(h);
        }
        h.setFadeDuration(300);
        h.setPlaceholderImage(com.xiaomi.bbs.R.color.forum_image_place_holder);
        h.setFailureImage(R.color.forum_image_place_holder);
    }

    @Override
    public int getItemViewType(int position) {
        // A fixed view type for this section, distinct from the 1 and 5 returned by the gallery
        // and info adapters.
        return 4;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }
}
