package com.xiaomi.bbs.fragment;

import rx.functions.Func0;

final class EssayPublishSupplier implements Func0{
    private static final EssayPublishSupplier INSTANCE = new EssayPublishSupplier();


    private EssayPublishSupplier(){

    }

    @Override
    public Object call(){
        return EssayPublishFragment.createTreeMap();

    }


    public static Func0 getInstance(){
        return INSTANCE;
    }
}
