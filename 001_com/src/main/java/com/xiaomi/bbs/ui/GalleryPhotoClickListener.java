package com.xiaomi.bbs.ui;

import android.view.View;

/**
 * Likes the photo, as GalleryPhotoView's like button does. The field is named view, so this.view
 * is needed to tell it apart from the clicked-view parameter.
 */
final class GalleryPhotoClickListener implements View.OnClickListener {
    private final GalleryPhotoView view;

    private GalleryPhotoClickListener(GalleryPhotoView view) {
        this.view = view;
    }

    public static View.OnClickListener create(GalleryPhotoView view) {
        return new GalleryPhotoClickListener(view);
    }

    @Override
    public void onClick(View view) {
        this.view.likePhoto();
    }
}
