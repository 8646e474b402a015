/*
 * Action1 bound to one GalleryUploadActivity; each item is cast to BaseResult and forwarded with
 * the activity to GalleryUploadActivity.access$9200, so any other item type throws
 * ClassCastException.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class GalleryUploadResultAction implements Action1 {

    private final GalleryUploadActivity activity;

    private GalleryUploadResultAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(GalleryUploadActivity activity) {
        return new GalleryUploadResultAction(activity);
    }

    @Override
    public void call(Object o) {
        GalleryUploadActivity.access$9200(activity, (BaseResult)o);
    }
}
