/*
 * Action0 holding one GalleryPhotoDetailActivity; each call, taking no item, passes that activity
 * to GalleryPhotoDetailActivity.access$7800 and does nothing else.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class GalleryPhotoDetailRunAction implements Action0 {

    private final GalleryPhotoDetailActivity activity;

    private GalleryPhotoDetailRunAction(GalleryPhotoDetailActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(GalleryPhotoDetailActivity activity) {
        return new GalleryPhotoDetailRunAction(activity);
    }

    @Override
    public void call() {
        GalleryPhotoDetailActivity.access$7800(activity);
    }
}
