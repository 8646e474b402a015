/*
 * Action1 bound to one GalleryPhotoDetailActivity; each item is cast to BaseResult and forwarded
 * with the activity to GalleryPhotoDetailActivity.access$9200, so items of any other type throw
 * ClassCastException.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class GalleryPhotoDetailResultAction2 implements Action1 {

    private final GalleryPhotoDetailActivity activity;

    private GalleryPhotoDetailResultAction2(GalleryPhotoDetailActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(GalleryPhotoDetailActivity activity) {
        return new GalleryPhotoDetailResultAction2(activity);
    }

    @Override
    public void call(Object o) {
        GalleryPhotoDetailActivity.access$9200(activity, (BaseResult)o);
    }
}
