package com.xiaomi.bbs.fragment;

import com.xiaomi.bbs.model.GalleryInfoList;

import java.util.ArrayList;

import rx.functions.Action1;

final class GalleryListAction implements Action1{


    private final GalleryFragment fragment_;

    private final ArrayList list;


    private  GalleryListAction(final GalleryFragment fragment,final ArrayList arg2){
        fragment_ = fragment;
        list = arg2;
    }

    @Override
    public void call(Object param1Object){
        fragment_.handleGalleryInfoList(list,(GalleryInfoList)param1Object);

    }

    public static Action1 create(GalleryFragment fragment,ArrayList arg2){
        return new GalleryListAction(fragment,arg2);
    }
}
