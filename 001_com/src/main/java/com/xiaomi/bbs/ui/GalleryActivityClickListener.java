package com.xiaomi.bbs.ui;

import android.view.View;

/**
 * The field is named view, so this.view is needed to tell it apart from the clicked-view
 * parameter.
 */
final class GalleryActivityClickListener implements View.OnClickListener {
    private final GalleryActivityView view;

    private GalleryActivityClickListener(GalleryActivityView view) {
        this.view = view;
    }

    public static View.OnClickListener create(GalleryActivityView view) {
        return new GalleryActivityClickListener(view);
    }

    @Override
    public void onClick(View view) {
        GalleryActivityView.access$6700(this.view, view);
    }
}
