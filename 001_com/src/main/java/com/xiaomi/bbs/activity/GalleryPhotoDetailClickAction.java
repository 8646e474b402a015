/*
 * Click listener bound to one GalleryPhotoDetailActivity from create; every click forwards that
 * activity and the clicked view to GalleryPhotoDetailActivity.access$8800, doing no other work.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class GalleryPhotoDetailClickAction implements View.OnClickListener {

    private final GalleryPhotoDetailActivity activity;

    private GalleryPhotoDetailClickAction(GalleryPhotoDetailActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GalleryPhotoDetailActivity activity) {
        return new GalleryPhotoDetailClickAction(activity);
    }

    @Override
    public void onClick(View view) {
        GalleryPhotoDetailActivity.access$8800(activity, view);
    }
}
