package com.xiaomi.bbs.fragment;

import com.xiaomi.bbs.model.BbsApiManager;

import rx.functions.Action1;

final class RegisterResultAction implements Action1{


    private final UserCentralFragment.RegisterListener fragment_;


    private  RegisterResultAction(final UserCentralFragment.RegisterListener fragment){
        fragment_ = fragment;
    }

    @Override
    public void call(Object param1Object){
        fragment_.onRegisterResult((BbsApiManager.RegisterResult)param1Object);

    }

    public static Action1 create(UserCentralFragment.RegisterListener fragment){
        return new RegisterResultAction(fragment);
    }
}
