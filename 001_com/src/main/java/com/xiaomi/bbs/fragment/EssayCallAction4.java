package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class EssayCallAction4 implements Action0{


    private final EssayFragment fragment_;


    private  EssayCallAction4(final EssayFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onClickUnsubscribe();

    }

    public static Action0 create(EssayFragment fragment){
        return new EssayCallAction4(fragment);
    }
}
