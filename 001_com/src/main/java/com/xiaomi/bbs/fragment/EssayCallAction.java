package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class EssayCallAction implements Action0{


    private final EssayFragment fragment_;


    private  EssayCallAction(final EssayFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onClickSubscribe();

    }

    public static Action0 create(EssayFragment fragment){
        return new EssayCallAction(fragment);
    }
}
