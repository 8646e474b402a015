/*
 * Error consumer bound to one GalleryUploadActivity; each item is cast to Throwable and passed
 * with that activity to GalleryUploadActivity.access$9500.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class GalleryUploadErrorAction implements Action1 {

    private final GalleryUploadActivity activity;

    private GalleryUploadErrorAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(GalleryUploadActivity activity) {
        return new GalleryUploadErrorAction(activity);
    }

    @Override
    public void call(Object o) {
        GalleryUploadActivity.access$9500(activity, (Throwable)o);
    }
}
