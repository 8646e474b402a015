package com.xiaomi.bbs.ui;

import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

/**
 * Binds a fixed GalleryInfo when the action is created. Each result must be a BaseResult, or the
 * cast throws.
 */
final class GalleryPhotoResultAction implements Action1 {
    private final GalleryPhotoView view;
    private final GalleryInfo info;

    private GalleryPhotoResultAction(GalleryPhotoView view, GalleryInfo info) {
        this.view = view;
        this.info = info;
    }

    public static Action1 create(GalleryPhotoView view, GalleryInfo info) {
        return new GalleryPhotoResultAction(view, info);
    }

    @Override
    public void call(Object result) {
        GalleryPhotoView.access$7500(view, info, (BaseResult)result);
    }
}
