/*
 * Error consumer bound to one GalleryPhotoDetailActivity; unlike the shared
 * GalleryPhotoDetailErrorAction, it passes that activity along with the Throwable to
 * GalleryPhotoDetailActivity.access$8200.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class GalleryPhotoDetailFailureAction2 implements Action1 {

    private final GalleryPhotoDetailActivity activity;

    private GalleryPhotoDetailFailureAction2(GalleryPhotoDetailActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(GalleryPhotoDetailActivity activity) {
        return new GalleryPhotoDetailFailureAction2(activity);
    }

    @Override
    public void call(Object o) {
        GalleryPhotoDetailActivity.access$8200(activity, (Throwable)o);
    }
}
