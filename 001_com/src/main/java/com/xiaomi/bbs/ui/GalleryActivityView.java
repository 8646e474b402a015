/*
 * Shows one gallery activity image in a list, with a close button. bind sizes the image to the
 * screen width minus side padding, keeping its aspect ratio, and loads it through Fresco. Tapping
 * close slides the item off to the right and then collapses its height to zero. When that is done,
 * it sends a local broadcast with the item's aid so the gallery can remove it.
 */
package com.xiaomi.bbs.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.GalleryFragment;
import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

public class GalleryActivityView extends BaseListItem<GalleryInfo> {

    private SimpleDraweeView photoView;
    private View closeView;
    /**
     * This is subtracted from the display width to get the width of the image.
     */
    private int horizontalPadding = Coder.dip2px(33f);
    GalleryInfo galleryInfo;

    public GalleryActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableRipple(false);
        setBackgroundResource(R.drawable.list_item_normal);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoView = (SimpleDraweeView)findViewById(R.id.photo);
        closeView = findViewById(R.id.close);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void bind(GalleryInfo info) {
        float maxWidth = Device.DISPLAY_WIDTH - horizontalPadding;
        photoView.getLayoutParams().width = (int)maxWidth;
        // The height keeps the image's aspect ratio. For example, with a 1080px display and 99px
        // of padding, maxWidth is 981. A 600x400 image then gets 400 * (981 / 600) = 654px. The
        // division happens in float before the cast.
        photoView.getLayoutParams().height = (int)(info.getHeight() * (maxWidth / info.getWidth()));

        this.galleryInfo = info;

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(ImageUtil.xmTFSCompressWithQa(info.getPic(), Device.DISPLAY_WIDTH, 75))
               ).setProgressiveRenderingEnabled(true).build());
        // Passing the old controller lets Fresco reuse it when a recycled view is bound to a new
        // image.
        builder.setOldController(photoView.getController());
        photoView.setController(builder.build());

        // animateOut leaves the view invisible with its height at zero. Resetting visibility and
        // height here brings a recycled view back to normal.
        setVisibility(VISIBLE);
        if (getLayoutParams() != null) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        closeView.setOnClickListener(v -> {
            // Clearing the listener stops a second tap from starting another close animation while
            // one is running.
            v.setOnClickListener(null);
            animateOut();
        });
    }

    final void animateOut() {
        // Slides the view one full width to the right, with no vertical movement, over 300ms.
        TranslateAnimation animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);

                // Collapse the item height to zero, then ask the gallery to remove it
                ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0);
                animator.setDuration(500);
                animator.addUpdateListener(valueAnimator -> {
                    getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    requestLayout();
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The broadcast carries REMOVE_ACTIVITY_ACTION and the aid of the item
                        // from the last bind. Any receiver registered for that action can drop the
                        // item.
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
                        Intent intent = new Intent(GalleryFragment.REMOVE_ACTIVITY_ACTION);
                        intent.putExtra(GalleryFragment.GALLERY_AID, galleryInfo.getAid());
                        manager.sendBroadcast(intent);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animOut.setDuration(300);
        startAnimation(animOut);
    }
}
