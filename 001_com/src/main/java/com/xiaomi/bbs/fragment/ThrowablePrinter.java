package com.xiaomi.bbs.fragment;

import rx.functions.Action1;

final class ThrowablePrinter implements Action1{
    private static final ThrowablePrinter INSTANCE = new ThrowablePrinter();


    private ThrowablePrinter(){

    }

    @Override
    public void call(Object param1Object){
        ((Throwable)param1Object).printStackTrace();
    }


    public static Action1 getInstance(){
        return INSTANCE;
    }
}
