package com.xiaomi.bbs.ui;

import android.view.View;

import com.xiaomi.bbs.model.GalleryInfo;

/**
 * Binds a fixed GalleryInfo when the listener is created and passes it with the clicked view on
 * each click.
 */
final class GalleryPhotoInfoClickListener implements View.OnClickListener {
    private final GalleryPhotoView view;
    private final GalleryInfo info;

    private GalleryPhotoInfoClickListener(GalleryPhotoView view, GalleryInfo info) {
        this.view = view;
        this.info = info;
    }

    public static View.OnClickListener create(GalleryPhotoView view, GalleryInfo info) {
        return new GalleryPhotoInfoClickListener(view, info);
    }

    @Override
    public void onClick(View view) {
        GalleryPhotoView.access$7200(this.view, info, view);
    }
}
