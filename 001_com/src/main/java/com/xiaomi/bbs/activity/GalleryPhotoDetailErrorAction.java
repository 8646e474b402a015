/*
 * Shared stateless Action1; each item is cast to Throwable and given to
 * GalleryPhotoDetailActivity.access$9500 with no activity argument, so one INSTANCE serves every
 * caller.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

  final class GalleryPhotoDetailErrorAction implements Action1 {

    private static final GalleryPhotoDetailErrorAction INSTANCE = new GalleryPhotoDetailErrorAction();

    private GalleryPhotoDetailErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        GalleryPhotoDetailActivity.access$9500((Throwable)o);
    }
}
