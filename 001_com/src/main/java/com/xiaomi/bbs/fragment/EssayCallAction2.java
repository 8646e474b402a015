package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class EssayCallAction2 implements Action0{


    private final EssayFragment fragment_;


    private  EssayCallAction2(final EssayFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onClickTerminate();

    }

    public static Action0 create(EssayFragment fragment){
        return new EssayCallAction2(fragment);
    }
}
