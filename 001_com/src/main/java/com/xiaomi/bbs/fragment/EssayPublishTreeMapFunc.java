package com.xiaomi.bbs.fragment;

import java.util.TreeMap;

import rx.functions.Func1;

final class EssayPublishTreeMapFunc implements Func1{
    private static final EssayPublishTreeMapFunc INSTANCE = new EssayPublishTreeMapFunc();


    private EssayPublishTreeMapFunc(){

    }

    @Override
    public Object call(Object param1Object){
        return EssayPublishFragment.convertTreeMap((TreeMap)param1Object);
    }


    public static Func1 getInstance(){
        return INSTANCE;
    }
}
