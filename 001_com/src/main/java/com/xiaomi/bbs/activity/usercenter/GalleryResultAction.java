/*
 * Adapts GalleryListPresenter's success handling to an RxJava Action1. Each emitted value goes,
 * together with the presenter bound at create time, to handleGalleryResult.
 */
package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class GalleryResultAction implements Action1 {
    private final GalleryListPresenter presenter;

    private GalleryResultAction(GalleryListPresenter galleryListPresenter) {
        this.presenter = galleryListPresenter;
    }

    public static Action1 create(GalleryListPresenter galleryListPresenter) {
        return new GalleryResultAction(galleryListPresenter);
    }

    @Override
    public void call(Object result) {
        // The value is cast to BaseResult here, so emitting any other type fails before the
        // presenter runs.
        GalleryListPresenter.handleGalleryResult(this.presenter, (BaseResult) result);
    }
}
