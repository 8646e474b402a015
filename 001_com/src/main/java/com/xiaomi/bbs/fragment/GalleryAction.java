package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class GalleryAction implements Action0{


    private final GalleryFragment fragment_;


    private  GalleryAction(final GalleryFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onLoadComplete();

    }

    public static Action0 create(GalleryFragment fragment){
        return new GalleryAction(fragment);
    }
}
