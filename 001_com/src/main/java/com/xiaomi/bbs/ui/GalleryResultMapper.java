package com.xiaomi.bbs.ui;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * A stateless mapper to a result's data, as CmsGalleryView's own mapper. The input must be a
 * BaseResult, or the cast throws ClassCastException.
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
        return ((BaseResult)result).data;
    }
}
