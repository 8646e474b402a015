package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * Stateless mapper: turns a BaseResult into its data, as the activity's detail request maps it.
 */
final class GalleryPhotoDetailMapFunc implements Func1 {

    private static final GalleryPhotoDetailMapFunc INSTANCE = new GalleryPhotoDetailMapFunc();

    private GalleryPhotoDetailMapFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return ((BaseResult)o).data;
    }
}
