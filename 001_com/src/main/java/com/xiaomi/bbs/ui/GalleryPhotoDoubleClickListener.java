package com.xiaomi.bbs.ui;

import android.view.View;

/**
 * Forwards a double click, with the view that received it, to the GalleryPhotoView accessor
 * method.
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
        GalleryPhotoView.access$7000(this.view, view);
    }
}
