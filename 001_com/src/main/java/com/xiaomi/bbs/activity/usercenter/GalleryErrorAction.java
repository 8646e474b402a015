/*
 * Adapts GalleryListPresenter's error handling to an RxJava Action1 that receives the error
 * untyped and forwards it with the bound presenter.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action1;

final class GalleryErrorAction implements Action1 {
    private final GalleryListPresenter presenter;

    private GalleryErrorAction(GalleryListPresenter galleryListPresenter) {
        this.presenter = galleryListPresenter;
    }

    public static Action1 create(GalleryListPresenter galleryListPresenter) {
        return new GalleryErrorAction(galleryListPresenter);
    }

    @Override
    public void call(Object error) {
        // The cast to Throwable throws ClassCastException for any other argument before the
        // presenter sees it.
        GalleryListPresenter.handleGalleryError(this.presenter, (Throwable) error);
    }
}
