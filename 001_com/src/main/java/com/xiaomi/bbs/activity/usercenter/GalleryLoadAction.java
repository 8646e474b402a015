/*
 * Wraps one GalleryListPresenter as an RxJava Action0. create fixes the presenter at construction,
 * and each call hands that presenter to the static GalleryListPresenter.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class GalleryLoadAction implements Action0 {
    private final GalleryListPresenter presenter;

    private GalleryLoadAction(GalleryListPresenter galleryListPresenter) {
        this.presenter = galleryListPresenter;
    }

    public static Action0 create(GalleryListPresenter galleryListPresenter) {
        return new GalleryLoadAction(galleryListPresenter);
    }

    @Override
    public void call() {
        GalleryListPresenter.performLoad(this.presenter);
    }
}
