package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class EssayCallAction3 implements Action0{


    private final EssayFragment fragment_;


    private  EssayCallAction3(final EssayFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onClickCompleted();

    }

    public static Action0 create(EssayFragment fragment){
        return new EssayCallAction3(fragment);
    }
}
