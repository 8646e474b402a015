package com.xiaomi.bbs.fragment;

import rx.functions.Func1;

final class IntegerArrayFunc implements Func1{
    private static final IntegerArrayFunc INSTANCE = new IntegerArrayFunc();


    private IntegerArrayFunc(){

    }

    @Override
    public Object call(Object param1Object){
        return UserCentralFragment.trans((Integer[])param1Object);
    }


    public static Func1 getInstance(){
        return INSTANCE;
    }
}
