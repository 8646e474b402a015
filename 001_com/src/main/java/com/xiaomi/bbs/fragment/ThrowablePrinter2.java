package com.xiaomi.bbs.fragment;

import rx.functions.Action1;

final class ThrowablePrinter2 implements Action1{
    private static final ThrowablePrinter2 INSTANCE = new ThrowablePrinter2();


    private ThrowablePrinter2(){

    }

    @Override
    public void call(Object param1Object){
        ((Throwable)param1Object).printStackTrace();
    }


    public static Action1 getInstance(){
        return INSTANCE;
    }
}
