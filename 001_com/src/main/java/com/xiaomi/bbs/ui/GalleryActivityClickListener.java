package com.xiaomi.bbs.ui;

import android.view.View;

/**
 * Slides the item away, as GalleryActivityView's close button does. The field is named view, so
 * this.view is needed to tell it apart from the clicked-view parameter.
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
        view.setOnClickListener(null);
        this.view.animateOut();
    }
}
