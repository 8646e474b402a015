/*
 * Action0 holding one GalleryUploadActivity; each call takes no item and hands that activity to
 * GalleryUploadActivity.access$9100.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class GalleryUploadRunAction implements Action0 {

    private final GalleryUploadActivity activity;

    private GalleryUploadRunAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(GalleryUploadActivity activity) {
        return new GalleryUploadRunAction(activity);
    }

    @Override
    public void call() {
        GalleryUploadActivity.access$9100(activity);
    }
}
