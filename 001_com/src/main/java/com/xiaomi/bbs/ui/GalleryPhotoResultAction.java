package com.xiaomi.bbs.ui;

import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.model.api.BaseResult;

import java.util.Map;

import rx.functions.Action1;

/**
 * Counts the like of the GalleryInfo bound when the action is created, as GalleryPhotoView's like
 * request does on a "200" code. Each result must be a BaseResult, or the cast throws.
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
        BaseResult baseResult = (BaseResult)result;
        if (baseResult.data instanceof Map && "200".equals(((Map) baseResult.data).get("code"))) {
            int count = Integer.parseInt(info.getLike()) + 1;
            info.setLike("" + count);
            view.likeCountView.setText(String.format("%d人喜欢", count));
        }
    }
}
