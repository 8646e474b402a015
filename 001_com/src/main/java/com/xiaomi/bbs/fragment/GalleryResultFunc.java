package com.xiaomi.bbs.fragment;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

final class GalleryResultFunc implements Func1{
    private static final GalleryResultFunc INSTANCE = new GalleryResultFunc();


    private GalleryResultFunc(){

    }

    @Override
    public Object call(Object param1Object){
        return GalleryFragment.toGalleryInfoList((BaseResult)param1Object);
    }


    public static Func1 getInstance(){
        return INSTANCE;
    }
}
