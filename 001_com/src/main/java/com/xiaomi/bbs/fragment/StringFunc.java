package com.xiaomi.bbs.fragment;

import rx.functions.Func1;

final class StringFunc implements Func1{
    private static final StringFunc INSTANCE = new StringFunc();


    private StringFunc(){

    }

    @Override
    public Object call(Object param1Object){
        return UserCentralFragment.RegisterListener.trans((String)param1Object);
    }


    public static Func1 getInstance(){
        return INSTANCE;
    }
}
