package com.xiaomi.bbs.fragment;

import android.support.v4.util.Pair;

import rx.functions.Func1;

final class EssayPublishPairFunc implements Func1{
    private static final EssayPublishPairFunc INSTANCE = new EssayPublishPairFunc();


    private EssayPublishPairFunc(){

    }

    @Override
    public Object call(Object param1Object){
        return EssayPublishFragment.convertPair((Pair)param1Object);
    }


    public static Func1 getInstance(){
        return INSTANCE;
    }
}
