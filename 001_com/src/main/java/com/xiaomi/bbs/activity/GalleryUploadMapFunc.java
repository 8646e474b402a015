package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * Stateless mapper from BaseResult; its output type is whatever the upload activity hook returns.
 */
final class GalleryUploadMapFunc implements Func1 {

    private static final GalleryUploadMapFunc INSTANCE = new GalleryUploadMapFunc();

    private GalleryUploadMapFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return GalleryUploadActivity.access$8100((BaseResult)o);
    }
}
