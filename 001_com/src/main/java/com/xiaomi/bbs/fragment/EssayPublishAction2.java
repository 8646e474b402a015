package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class EssayPublishAction2 implements Action0{


    private final EssayPublishFragment fragment_;


    private  EssayPublishAction2(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onActionDone();

    }

    public static Action0 create(EssayPublishFragment fragment){
        return new EssayPublishAction2(fragment);
    }
}
