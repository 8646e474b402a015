package com.xiaomi.bbs.ui;

import android.view.View;

/**
 * Likes the photo on a double click, as GalleryPhotoView's own double-click listener does.
 */
final class GalleryPhotoDoubleClickListener implements GallerySimpleImageView.OnDoubleClickListener {
    private final GalleryPhotoView view;

    private GalleryPhotoDoubleClickListener(GalleryPhotoView view) {
        this.view = view;
    }

    public static GallerySimpleImageView.OnDoubleClickListener create(GalleryPhotoView view) {
        return new GalleryPhotoDoubleClickListener(view);
    }

    @Override
    public void onDoubleClick(View view) {
        this.view.likePhoto();
    }
}
