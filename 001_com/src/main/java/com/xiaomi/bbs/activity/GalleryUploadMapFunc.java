package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * Stateless mapper from a BaseResult to its data, as the activity's map of the loaded types does.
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
        return ((BaseResult)o).data;
    }
}
