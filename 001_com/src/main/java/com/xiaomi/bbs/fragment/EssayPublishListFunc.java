package com.xiaomi.bbs.fragment;

import java.util.ArrayList;

import rx.functions.Func1;

final class EssayPublishListFunc implements Func1{


    private final EssayPublishFragment fragment_;


    private  EssayPublishListFunc(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public Object call(Object param1Object){
        return fragment_.processImageList((ArrayList)param1Object);
    }

    public static Func1 create(EssayPublishFragment fragment){
        return new EssayPublishListFunc(fragment);
    }
}
