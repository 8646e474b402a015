/*
 * Click listener bound to one GalleryUploadActivity from create; every click forwards that
 * activity and the clicked view to GalleryUploadActivity.access$8700, and the listener does
 * nothing else.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class GalleryUploadCameraClickAction implements View.OnClickListener {

    private final GalleryUploadActivity activity;

    private GalleryUploadCameraClickAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GalleryUploadActivity activity) {
        return new GalleryUploadCameraClickAction(activity);
    }

    @Override
    public void onClick(View view) {
        GalleryUploadActivity.access$8700(activity, view);
    }
}
