/*
 * Action0 holding one GalleryPhotoDetailActivity; each call takes no item and hands that activity
 * to GalleryPhotoDetailActivity.access$8100, the same shape as GalleryPhotoDetailRunAction.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class GalleryPhotoDetailRefreshAction2 implements Action0 {

    private final GalleryPhotoDetailActivity activity;

    private GalleryPhotoDetailRefreshAction2(GalleryPhotoDetailActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(GalleryPhotoDetailActivity activity) {
        return new GalleryPhotoDetailRefreshAction2(activity);
    }

    @Override
    public void call() {
        GalleryPhotoDetailActivity.access$8100(activity);
    }
}
