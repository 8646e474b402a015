package com.xiaomi.bbs.fragment;

import rx.functions.Action1;

final class ThrowablePrinter3 implements Action1{
    private static final ThrowablePrinter3 INSTANCE = new ThrowablePrinter3();


    private ThrowablePrinter3(){

    }

    @Override
    public void call(Object param1Object){
        ((Throwable)param1Object).printStackTrace();
    }


    public static Action1 getInstance(){
        return INSTANCE;
    }
}
