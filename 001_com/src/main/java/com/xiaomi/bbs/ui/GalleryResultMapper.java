package com.xiaomi.bbs.ui;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * A stateless mapper. The input must be a BaseResult, or the cast throws ClassCastException.
 */
final class GalleryResultMapper implements Func1 {
    private static final GalleryResultMapper INSTANCE = new GalleryResultMapper();

    private GalleryResultMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object result) {
        return CmsGalleryView.access$7000((BaseResult)result);
    }
}
