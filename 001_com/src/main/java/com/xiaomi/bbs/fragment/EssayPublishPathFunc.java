package com.xiaomi.bbs.fragment;

import java.util.ArrayList;

import rx.functions.Func1;

final class EssayPublishPathFunc implements Func1{


    private final EssayPublishFragment fragment_;

    private final String discreteArgument;
    private final int i;


    private  EssayPublishPathFunc(final EssayPublishFragment fragment,final String arg2,final int i){
        fragment_ = fragment;
        discreteArgument = arg2;
        this.i = i;
    }

    @Override
    public Object call(Object param1Object){
        return fragment_.processPathList(discreteArgument,i,(ArrayList)param1Object);
    }

    public static Func1 create(EssayPublishFragment fragment,String arg2,int i){
        return new EssayPublishPathFunc(fragment,arg2,i);
    }
}
