/*
 * Has the same form as GalleryLoadAction for the refresh step. Each Action0 call passes the
 * presenter bound at create time to the static GalleryListPresenter.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class GalleryRefreshAction implements Action0 {
    private final GalleryListPresenter presenter;

    private GalleryRefreshAction(GalleryListPresenter galleryListPresenter) {
        this.presenter = galleryListPresenter;
    }

    public static Action0 create(GalleryListPresenter galleryListPresenter) {
        return new GalleryRefreshAction(galleryListPresenter);
    }

    @Override
    public void call() {
        GalleryListPresenter.performRefresh(this.presenter);
    }
}
