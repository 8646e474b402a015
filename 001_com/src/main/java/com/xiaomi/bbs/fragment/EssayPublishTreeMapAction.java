package com.xiaomi.bbs.fragment;

import android.support.v4.util.Pair;

import java.util.TreeMap;

import rx.functions.Action2;

final class EssayPublishTreeMapAction implements Action2{
    private static final EssayPublishTreeMapAction INSTANCE = new EssayPublishTreeMapAction();


    private EssayPublishTreeMapAction(){

    }

    @Override
    public void call(Object param1Object1,Object param1Object2){
        EssayPublishFragment.putPair((TreeMap)param1Object1,(Pair)param1Object2);
    }


    public static Action2 getInstance(){
        return INSTANCE;
    }
}
