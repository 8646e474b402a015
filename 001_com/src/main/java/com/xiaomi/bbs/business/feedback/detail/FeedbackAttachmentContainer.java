/*
 * Shows up to four picked images as thumbnail tiles in a row and keeps the ImageItem list in step
 * with the child views. Tiles are inserted just before the last child, which the code always
 * leaves in place as the add entry (the view holding attach_screenshot), so list index i matches
 * child index i. Thumbnails load through ImageUtils into a softly referenced target.
 * getAttachmentUris turns the list into file URIs in the same order.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class FeedbackAttachmentContainer extends LinearLayout implements View.OnClickListener {
    public static final int MAX_ATTACHMENT = 4;
    public static String TAG = "PhotoViewActivity";
    /**
     * Holds only the most recently added tile.
     */
    View attachmentView;
    private Context context;
    private ArrayList<ImageItem> attachments = new ArrayList<ImageItem>();
    /**
     * Field initializers run after the LinearLayout constructor returns, so getResources is
     * available here whichever constructor is used.
     */
    private int thumbnailSize =
            getResources().getDimensionPixelSize(R.dimen.attachment_thumbnail_width);

    public FeedbackAttachmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FeedbackAttachmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FeedbackAttachmentContainer(Context context) {
        super(context);
        this.context = context;
    }

    public void addAttachment(ImageItem item) {
        // An item equal to one already added, as judged by ImageItem.equals, is ignored.
        if (!attachments.contains(item)) {
            attachments.add(item);
            attachmentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.feedback_screenshot_tile, this, false);
            ImageView imageView = (ImageView) attachmentView
                    .findViewById(R.id.attachment_thumbnail);
            // Example: with two tiles plus the add entry there are three children, so the new tile
            // goes to index 2, just ahead of the add entry.
            addView(attachmentView, getChildCount() - 1);
            imageView.setTag(attachments.size() - 1);
            imageView.setOnClickListener(this);
            ImageUtils.loadUriImage(getContext(), item.getData(), thumbnailSize, thumbnailSize,
                    new ThumbnailTarget<>(this, imageView));
            attachmentView.findViewById(R.id.remove_attachment).setOnClickListener(this);
            // The add entry is hidden once the fourth image is added; removing any tile shows it
            // again.
            if (attachments.size() == MAX_ATTACHMENT) {
                findViewById(R.id.attach_screenshot).setVisibility(GONE);
            }
        }
    }

    public void removeAllAttachment() {
        attachments.clear();
        // Walks backwards from the second-to-last child so each removal leaves the indices still
        // to visit unchanged; with three tiles plus the add entry it removes indices 2, 1, then 0.
        for (int i = getChildCount() - 2; i >= 0; i--) {
            removeViewAt(i);
        }
        findViewById(R.id.attach_screenshot).setVisibility(VISIBLE);
    }

    public ArrayList<Uri> getAttachmentUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (ImageItem item : attachments) {
            uris.add(UriUtil.buildFileUri(item.getData()));
        }
        return uris;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remove_attachment:
                View attachment = (View) v.getParent();
                // The child index equals the list index because tiles sit in insertion order ahead
                // of the add entry.
                int pos = indexOfChild(attachment);
                attachments.remove(pos);
                removeView(attachment);
                findViewById(R.id.attach_screenshot).setVisibility(VISIBLE);
                break;
        }
    }

    private static class ThumbnailTarget<T> extends SimpleTarget<T> {
        /**
         * Soft references let a pending load finish without keeping the container or its image
         * view strongly reachable; if either has been cleared, the result is dropped.
         */
        private SoftReference<FeedbackAttachmentContainer> containerRef;
        private SoftReference<ImageView> imageViewRef;

        public ThumbnailTarget(FeedbackAttachmentContainer container, ImageView imageView) {
            containerRef = new SoftReference<>(container);
            imageViewRef = new SoftReference<>(imageView);
        }

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
            if (containerRef.get() == null || imageViewRef.get() == null) {
                return;
            }
            // Only Bitmap results are shown; any other resource type is ignored.
            if (resource instanceof Bitmap) {
                imageViewRef.get().setImageDrawable(new BitmapDrawable(containerRef.get().getResources(),
                        (Bitmap) resource));
            }
        }
    }
}
