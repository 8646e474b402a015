/*
 * Shows one image that links to a URL, and a tap opens the URL through
 * ForumViewerActivity.onUrlClick. If ForumRowFactory.cache already holds the image's size, bind
 * sizes the view to the content width at that aspect and loadImage builds a controller whose
 * request depends on whether Wi-Fi was connected when the view was built. Otherwise the view takes
 * a 4:3 box and shows a small compressed image. The size receiver later resizes and reloads the
 * view once the cache has a size. imageSize stays null until a size is known, and the receiver
 * acts only while it is null.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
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
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

public class ForumImgLinkRow extends RelativeLayout implements ForumViewItem {
    private SimpleDraweeView imageView;
    private int padding;
    private Pair<Integer, Integer> imageSize;
    private String imgUrl;
    /**
     * Read once in initViews, so a network change after construction does not change which request
     * loadImage builds.
     */
    private boolean isWifi;
    private ImageSizeReceiver sizeReceiver;

    public ForumImgLinkRow(Context context) {
        this(context, null);
    }

    public ForumImgLinkRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumImgLinkRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        initViews(context);
    }


    private void initViews(Context context) {
        isWifi = Utils.Network.isWifiConnected(BbsApp.getContext());
        sizeReceiver = new ImageSizeReceiver();
        // Registered at construction. onAttachedToWindow unregisters before registering again, so
        // a single registration is kept.
        sizeReceiver.register();
        imageView = new SimpleDraweeView(context);
        GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(R.color.all9)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        imageView.setHierarchy(gdh);
        // Added without params, so RelativeLayout supplies default wrap-content params. setLayout
        // relies on getLayoutParams being non-null.
        addView(imageView);
    }


    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap item) {
        int padding       = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingTopOrBottom = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, paddingTopOrBottom, padding, paddingTopOrBottom);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        ThreadContent item  = forumRowWrap.content;
        String url           = item.getUrl();
        imgUrl  = item.getImgUrl();
        // With either URL missing, the click listener is cleared and nothing is loaded or resized.
        if (url == null || imgUrl == null) {
            imageView.setOnClickListener(null);
            return;
        }
        imageSize = ForumRowFactory.cache.get(imgUrl);
        if (imageSize != null) {
            setLayout(imageSize);
            loadImage(imageSize.first, imageSize.second);
        } else {
            // A 4:3 pair makes setLayout set the height to 3/4 of the width, for example 960 wide
            // and 720 high.
            setLayout(new Pair<>(4, 3));
            String img = ImageUtil.xmTFSCompressWithQa(imgUrl,264,90);
            imageView.setImageURI(img);
        }
        imageView.setOnClickListener(v -> openUrl(url, v));
    }

    static void openUrl(String url, View v) {
        ForumViewerActivity.onUrlClick(v.getContext(), url);
    }

    private void setLayout(Pair<Integer, Integer> imageSize) {
        final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width  = Device.DISPLAY_WIDTH - padding * 2;
        // Height follows the source aspect. Example: 800x600 at width 960 gives 600/800*960 = 720.
        lp.height = (int) (1.f * imageSize.second / imageSize.first * lp.width);
        requestLayout();
    }


    private void loadImage(int source_width, int source_height) {
        int wh = 0;
        if (source_width > 0 && source_height > 0) {
            // wh is the longer source side. Example: for 1200x800, wh is 1200, so Wi-Fi requests
            // 720 and otherwise 600. An unknown size falls back to DISPLAY_WIDTH*546/900 or
            // DISPLAY_WIDTH*546/1080, which is 655 or 546 on a 1080 px display.
            wh = source_width >= source_height ? source_width : source_height;
        }
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        if (isWifi) {
            String lowUri = ImageUtil.xmTFSCompressWithQa(imgUrl,264,90);
            // On Wi-Fi a small low-resolution image is shown while the larger one loads.
            controller.setLowResImageRequest(
                    ImageRequest.fromUri(lowUri));

            String targetUri = ImageUtil.xmTFSCompressWithQa(imgUrl,
                    wh > 0 ? (int) (wh * 0.6) : Device.DISPLAY_WIDTH * 546 / 900,
                    80);
            controller.setImageRequest(
                    ImageRequest.fromUri(targetUri));

        } else {
            String targetUri = ImageUtil.xmTFSCompressWithQa(imgUrl,
                    wh > 0 ? (int) (wh * 0.5) : Device.DISPLAY_WIDTH * 546 / 1080,
                    80);
            controller.setImageRequest(
                    ImageRequest.fromUri(targetUri));
        }
        // Passing the old controller lets Fresco reuse it when the view is bound again.
        AbstractDraweeController dc = controller.setOldController(imageView.getController())
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(dc);
        GenericDraweeHierarchy gdh = imageView.getHierarchy();
        if (gdh == null) {
            gdh = new GenericDraweeHierarchyBuilder(getResources()).build();
            imageView.setHierarchy(gdh);
        }
        gdh.setFadeDuration(300);
        // These replace the plain-colour placeholder set in initViews for every load that goes
        // through this method.
        gdh.setPlaceholderImage(getResources().getDrawable(R.drawable.default_loading_grey));
        gdh.setFailureImage(getResources().getDrawable(R.drawable.default_loading_grey));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sizeReceiver.unregister();
        sizeReceiver.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sizeReceiver.unregister();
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
            // The intent's action and URL are not checked, so any matching broadcast triggers a
            // cache lookup for this row's own imgUrl. Once imageSize is set, later broadcasts do
            // nothing.
            if (imageSize == null) {
                Pair<Integer, Integer> size = ForumRowFactory.cache.get(imgUrl);
                if (size != null) {
                    imageSize = size;
                    setLayout(imageSize);
                    loadImage(imageSize.first, imageSize.second);
                }
            }
        }
    }
}
