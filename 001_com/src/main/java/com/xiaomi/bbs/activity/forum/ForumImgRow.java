/*
 * Shows one inline image of a thread, and a tap opens PhotoViewerActivity at wrap.imgIndex within
 * wrap.imgList. bind scales the item's declared size to the content width and chooses a request in
 * loadImage. Images under 100 px on both sides load the plain URL at natural size. Others load a
 * compressed URL sized by network type, with a low-resolution preview on Wi-Fi. When no size is
 * declared, a controller listener resizes the view from the decoded image's ImageInfo. The
 * compressed URL is kept in imageUri and evicted from Fresco's memory cache on detach.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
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
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

public class ForumImgRow extends RelativeLayout implements ForumViewItem {
    private SimpleDraweeView imageView;
    private int padding;
    /**
     * Read once in initViews, so later network changes do not affect which request is built.
     */
    private boolean isWifi = false;
    private Uri imageUri;
    private String tag = getClass().getSimpleName();

    public ForumImgRow(Context context) {
        this(context, null);
    }

    public ForumImgRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumImgRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        initViews(context);
    }

    private void initViews(Context context) {

        imageView = new SimpleDraweeView(context);

        // Wrap-content params keep the image at its natural size until setLayout changes them.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        addView(imageView,lp);

        isWifi = Utils.Network.isWifiConnected(BbsApp.getContext());
    }

    private void setLayout(Pair<Integer, Integer> imageSize) {
        // If either side is zero the layout is left as it is; for an unset size, onFinalImageSet
        // calls this again with real dimensions.
        if (imageSize.first != 0 && imageSize.second != 0) {
            // Example: 80x60 is shown at 80x60 px, while 1200x900 at a content width of 960
            // becomes 960x720.
            if(isSmallImage(imageSize.first,imageSize.second)){
                //小图按原尺寸显示
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width  = imageSize.first;
                lp.height = imageSize.second;
                requestLayout();
            }
            else {
                final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width  = Device.DISPLAY_WIDTH - padding * 2;
                lp.height = (int) (1.f * imageSize.second / imageSize.first * lp.width);
                requestLayout();
            }
        }
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap item) {
        int paddingTopOrBottom = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, paddingTopOrBottom, padding, paddingTopOrBottom);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        ThreadContent item  = forumRowWrap.content;
        Integer width  = item.getWidth();
        Integer height = item.getHeight();
        if ( width != 0) {
            int realWidth = Device.DISPLAY_WIDTH - padding * 2;
            // Example: a declared 1200x900 with realWidth 960 gives realHeight 720. loadImage
            // receives these display sizes, not the source sizes.
            int realHeight = realWidth * item.getHeight() / width;
            loadImage(item,realWidth,realHeight);
        } else {
            Log.w(tag,"imageSize unset tid = " + forumRowWrap.detailInfo.getThreadId());
            // With 0,0, isSmallImage is true, so loadImage requests the plain image URL and adds
            // the listener that sizes the view after decoding.
            loadImage(item,0,0);
        }
        // Uses the declared size, so the small-image rule here tests source pixels, while the rule
        // in loadImage tests the display size from bind.
        setLayout(new Pair<>(width,height));
        imageView.setOnClickListener(v -> onImageClick(forumRowWrap, v));
    }

    private void onImageClick(ForumRowFactory.ForumRowWrap wrap, View v) {
        openPhotoViewer(wrap);
    }

    /**
     * 查看大图
     */
    private void openPhotoViewer(ForumRowFactory.ForumRowWrap wrap) {
        // Without an image list the tap does nothing.
        if (wrap.imgList != null) {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, PhotoViewerActivity.class);
            intent.putStringArrayListExtra("ext_data_list", wrap.imgList);
            intent.putExtra("ext_cur_index", wrap.imgIndex);
            intent.putExtra("ext_subject", "");
            ctx.startActivity(intent);
        }
    }

    private void loadImage(ThreadContent item, int realWidth, int realHeight) {
        int wh = 0;
        if (realWidth > 0 && realHeight > 0) {
            // Example: 960x720 gives wh 960, which requests 576 on Wi-Fi and 480 otherwise. The
            // fallbacks DISPLAY_WIDTH*546/900 and /1080 apply when either size is zero or
            // negative.
            wh = realWidth >= realHeight ? realWidth : realHeight;
        }
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        String image = item.getImg();
        imageUri = null;

        // The test uses the sizes passed in, so bind's 0,0 for an unset size also takes this
        // branch.
        if(isSmallImage(realWidth,realHeight)){
            //小图直接显示原图
            controller.setImageRequest(ImageRequest.fromUri(image));
        }
        else if (isWifi) {
            //超过指定宽高就压缩
            String targetUri = ImageUtil.xmTFSCompressWithQa(
                        image,
                        wh > 0 ? (int) (wh * 0.6) : Device.DISPLAY_WIDTH * 546 / 900,
                        80);
            // imageUri is kept so the same entry can be evicted on detach. It is cleared at the
            // start of each load.
            imageUri = Uri.parse(targetUri);

            String lowUri =  ImageUtil.xmTFSCompressWithQa(image,264,90);
            controller.setLowResImageRequest(
                    ImageRequest.fromUri(lowUri)
            );
        } else {
            //压缩后的原图
            String targetUri = ImageUtil.xmTFSCompressWithQa(
                    image,
                    wh > 0 ? (int) (wh * 0.5) : Device.DISPLAY_WIDTH * 546 / 1080,
                    80
            );
            imageUri = Uri.parse(targetUri);
        }
        // This replaces any request set above with imageUri. It is cleared at the start of each
        // load, so a small image keeps its own request.
        if (imageUri != null) {
            controller.setImageRequest(ImageRequest.fromUri(imageUri));
        }
        //无尺寸
        if(realWidth == 0 || realHeight == 0){
            //那么就监听加载完毕后，获取到图片尺寸，重写设置imageView的LayoutParams!
            controller.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id,Object imageInfo,Animatable animatable){
                    setLayoutFromInfo(id, (ImageInfo) imageInfo,animatable);
                }
                public void setLayoutFromInfo(String id,ImageInfo imageInfo,Animatable animatable){
                    if(imageInfo !=null){
                        // Runs setLayout again with the decoded image's real pixels, so small
                        // images stay at natural size and others scale to the content width.
                        ForumImgRow.this.setLayout(new Pair<>(
                                imageInfo.getWidth(),
                                imageInfo.getHeight()));
                    }
                }
            });
        }
        // Reusing the old controller lets Fresco recycle it when the view is bound again.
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
        gdh.setPlaceholderImage(R.color.forum_image_place_holder);
        gdh.setFailureImage(R.color.forum_image_place_holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imageUri != null) {
            // Only the compressed request is evicted. A small image leaves imageUri null, and
            // nothing is evicted.
            Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
        }
    }

    //小图(100*100以下）
    private boolean isSmallImage(int width,int height){
        // Both sides must be strictly under 100; 100x50 counts as large.
        return  width <100 && height<100;
    }
}
