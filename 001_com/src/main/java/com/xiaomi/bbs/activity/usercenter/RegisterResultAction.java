/*
 * Adapts one NewUserCenterFragment.LoadTask to an RxJava Action1. Each emitted value is cast to
 * BbsApiManager.RegisterResult and passed, together with the bound task, to
 * LoadTask.handleRegisterResult; any other type fails at the cast.
 */
package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.model.BbsApiManager;

import rx.functions.Action1;

final class RegisterResultAction implements Action1 {
    private final NewUserCenterFragment.LoadTask owner;

    private RegisterResultAction(NewUserCenterFragment.LoadTask task) {
        owner = task;
    }

    public static Action1 create(NewUserCenterFragment.LoadTask task) {
        return new RegisterResultAction(task);
    }

    @Override
    public void call(Object result) {
        NewUserCenterFragment.LoadTask.handleRegisterResult(owner, (BbsApiManager.RegisterResult) result);
    }
}
