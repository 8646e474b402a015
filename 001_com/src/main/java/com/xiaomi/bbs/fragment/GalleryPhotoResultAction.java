package com.xiaomi.bbs.fragment;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class GalleryPhotoResultAction implements Action1{


    private final GalleryPhotoFragment fragment_;


    private  GalleryPhotoResultAction(final GalleryPhotoFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(Object param1Object){
        fragment_.onResult((BaseResult)param1Object);

    }

    public static Action1 create(GalleryPhotoFragment fragment){
        return new GalleryPhotoResultAction(fragment);
    }
}
