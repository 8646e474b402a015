/*
 * Pages through a list of photo URLs, one zoomable Fresco drawee per page. The constructor
 * rewrites every URL through ImageUtil.xmTFSCompressWithQa. instantiateItem then builds a
 * controller that shows a second, further-compressed request first and streams the full request
 * progressively. When the final image arrives, its size is passed to the view. The page view
 * itself is the key object, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.xiaomi.bbs.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.fresco.CircleProgressBar;
import com.xiaomi.bbs.widget.fresco.photodraweeview.PhotoDraweeView;

import java.util.List;

public class PhotoViewerAdapter extends PagerAdapter {
    private List<String> photoUrls;

    public PhotoViewerAdapter(List<String> photoUrls) {
        this.photoUrls = photoUrls;
        if(photoUrls != null){
            int temp = photoUrls.size();
            for (int i = 0; i < temp; i++) {
                // Overwrites the entries of the caller's list in place, with arguments 2000 and
                // 70.
                photoUrls.set(i, ImageUtil.xmTFSCompressWithQa(photoUrls.get(i), 2000, 70));
            }
        }
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
        // Progressive rendering lets the full image appear in passes while it downloads.
        ImageRequest highResRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrls.get(position)))
          .setProgressiveRenderingEnabled(true).build();

        // Derived from the already rewritten URL, with arguments 264 and 90; Fresco shows this
        // result until the full image is set.
        ImageRequest lowResRequest = ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(photoUrls.get(position), 264, 90));

        controller.setLowResImageRequest(lowResRequest);
        controller.setImageRequest(highResRequest);
        // Hands over the view's current controller so the builder can reuse it.
        controller.setOldController(photoDraweeView.getController());
        controller.setControllerListener(new BaseControllerListener() {

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                updateImageSize(id, (ImageInfo) imageInfo, animatable);
            }

            public void updateImageSize(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo != null && photoDraweeView != null) {
                    int w = imageInfo.getWidth();
                    int h = imageInfo.getHeight();

                    // Gives the view the decoded width and height so it can lay out its zoomable
                    // image at the real size.
                    photoDraweeView.update(w, h);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                LogUtil.e("onFinalImageSet", throwable.getMessage());
            }
        });
        controller.setAutoPlayAnimations(true);
        photoDraweeView.setController(controller.build());
        GenericDraweeHierarchy hierarchy = photoDraweeView.getHierarchy();
        if(hierarchy!=null){
            hierarchy.setProgressBarImage(new CircleProgressBar());
        }
        container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoDraweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returned the view itself, so the key object is the view to detach.
        View view = (View) object;
        container.removeView(view);
    }
}
