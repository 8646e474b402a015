/*
 * Shows a single image that opens a link when tapped. bind sizes the view from the image size in
 * ForumRowFactory.cache and builds a Fresco controller whose request size depends on whether Wi-Fi
 * was connected when the view was created. Without a cached size it shows a 4:3 box holding a
 * small compressed image. ImageSizeReceiver then checks the cache again on each size broadcast
 * until a size turns up, then resizes the view and reloads through the controller. The receiver is
 * registered at construction, unregistered on detach, and registered again on each attach.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

public class ForumImgLinkRow extends RelativeLayout implements ForumViewItem {

    private ImageSizeReceiver receiver;
    private SimpleDraweeView imageView;
    private String imageUrl;
    /**
     * Cached size for imageUrl, or null while the receiver is still waiting for one.
     */
    private Pair<Integer, Integer> imageSize;
    /**
     * Read once at construction, so a later network change does not alter request sizes.
     */
    private boolean isWifi;
    private int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);

    public ForumImgLinkRow(Context context) {
        this(context, null);
    }

    public ForumImgLinkRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumImgLinkRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        isWifi = Utils.Network.isWifiConnected(BbsApp.getContext());


        receiver = new ImageSizeReceiver();
        // Registered in the constructor and unregistered on detach; the view is registered
        // again when it is reattached.
        receiver.register();
        imageView = new SimpleDraweeView(context);
        // The initial hierarchy uses a grey placeholder and center-crop, so the 4:3 box is filled
        // before the real size is known; configureController later replaces the placeholder.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(R.color.all9).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
        imageView.setHierarchy(hierarchy);
        addView(imageView);
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap data) {
        final int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        final int padding20 = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(defaultPadding, padding20, defaultPadding, padding20);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap data) {
        ThreadContent content = data.content;
        String urlString = content.getUrl();
        imageUrl = content.getImgUrl();
        // Both the link and the image url are required; otherwise the image is left as it was and
        // tapping does nothing.
        if (urlString != null && imageUrl != null) {
            imageSize = ForumRowFactory.cache.get(imageUrl);
            if (imageSize != null) {
                setLayout(imageSize);
                configureController(imageSize.first, imageSize.second);
            } else {
                // Without a cached size the view gets a 4:3 height and a compressed image
                // requested with arguments 264 and 90, until the receiver lays it out again.
                setLayout(new Pair<Integer, Integer>(4, 3));
                imageView.setImageURI(ImageUtil.xmTFSCompressWithQa(imageUrl, 264, 90));
            }
            imageView.setOnClickListener(v -> ForumViewerActivity.onUrlClick(v.getContext(), urlString));
        } else {
            imageView.setOnClickListener(null);
        }
    }


    private void setLayout(Pair<Integer, Integer> imageSize) {
        // Relies on the layout params that addView assigned in initViews. The width fills the
        // padded screen and the height follows the aspect ratio: width 1080 with padding 40 gives
        // 1000, and a 4:3 size gives 1000*3/4 = 750.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = Device.DISPLAY_WIDTH - padding * 2;
        float width = layoutParams.width;
        layoutParams.height = (int) (width * (imageSize.second * 1f / imageSize.first));
        requestLayout();
    }

    private void configureController(int imgW, int imgH) {
        // max is the longer side, or 0 when either side is not positive, which switches the
        // request to a width-based default.
        int max = 0;
        if (imgW <= 0 || imgH <= 0) max = 0;
        else max = imgW > imgH ? imgW : imgH;
        PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();
        // On Wi-Fi a small version requested with 264 shows first while a request at 60% of the
        // longer side loads; for example, 2000x1500 asks for 1200. With no size it uses
        // DISPLAY_WIDTH*546/900, which is 655 on a 1080 screen. Without Wi-Fi only one request is
        // made, at 50% or DISPLAY_WIDTH*546/1080.
        if (isWifi) {
            b.setLowResImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(imageUrl, 264, 90)))
                    .setImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(imageUrl, max > 0 ? (int) (max * 0.6) : Device.DISPLAY_WIDTH * 546 / 900, 80)));
        } else {
            b.setImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(imageUrl, max > 0 ? (int) (max * 0.5) : Device.DISPLAY_WIDTH * 546 / 1080, 80)));
        }
        // Passing the current controller as the old one lets Fresco reuse it when the view is
        // bound again.
        AbstractDraweeController controller = b.setOldController(imageView.getController()).setAutoPlayAnimations(true).build();
        imageView.setController(controller);

        GenericDraweeHierarchy hier = imageView.getHierarchy();
        if (hier == null) {
            hier = new GenericDraweeHierarchyBuilder(getResources()).build();
            imageView.setHierarchy(hier);
        }
        hier.setFadeDuration(300);
        // This placeholder and failure drawable replace the grey colour set in initViews.
        hier.setPlaceholderImage(getResources().getDrawable(R.drawable.default_loading_grey));
        hier.setFailureImage(getResources().getDrawable(R.drawable.default_loading_grey));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        receiver.unregister();
        receiver.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        receiver.unregister();
    }

    private class ImageSizeReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ForumRowFactory.GET_IMAGE_SIZE_ACTION);
            LocalBroadcastManager.getInstance(BbsApp.getContext()).registerReceiver(this, filter);
        }

        public void unregister() {
            LocalBroadcastManager.getInstance(BbsApp.getContext()).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already restricts the action. While no size is known for the bound image,
            // any broadcast triggers a cache lookup; once a size is found it is kept, so later
            // broadcasts do nothing.
            if (imageSize == null) {
                Pair<Integer, Integer> size = ForumRowFactory.cache.get(imageUrl);
                if (size != null) {
                    imageSize = size;
                    setLayout(imageSize);
                    configureController(imageSize.first, imageSize.second);
                }
            }
        }
    }
}
