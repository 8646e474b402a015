package com.xiaomi.bbs.fragment;

import rx.functions.Action0;

final class EssayPublishAction implements Action0{


    private final EssayPublishFragment fragment_;


    private  EssayPublishAction(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(){
        fragment_.onMoveElementDone();

    }

    public static Action0 create(EssayPublishFragment fragment){
        return new EssayPublishAction(fragment);
    }
}
