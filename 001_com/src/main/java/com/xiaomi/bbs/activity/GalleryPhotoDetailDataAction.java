/*
 * Action1 bound to one GalleryPhotoDetailActivity; each item is cast to GalleryPhotoDetail and
 * passed with the activity to GalleryPhotoDetailActivity.access$8700. An item of another type
 * throws ClassCastException first.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.GalleryPhotoDetail;

import rx.functions.Action1;

final class GalleryPhotoDetailDataAction implements Action1 {

    private final GalleryPhotoDetailActivity activity;

    private GalleryPhotoDetailDataAction(GalleryPhotoDetailActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(GalleryPhotoDetailActivity activity) {
        return new GalleryPhotoDetailDataAction(activity);
    }

    @Override
    public void call(Object o) {
        GalleryPhotoDetailActivity.access$8700(activity, (GalleryPhotoDetail)o);
    }
}
