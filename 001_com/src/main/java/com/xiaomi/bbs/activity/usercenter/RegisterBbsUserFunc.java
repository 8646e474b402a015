package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Func1;

/**
 * Single shared instance; it keeps no state, so reuse across subscriptions is harmless.
 */
final class RegisterBbsUserFunc implements Func1 {
    private static final RegisterBbsUserFunc instance = new RegisterBbsUserFunc();

    private RegisterBbsUserFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object unused) {
        // Non-String input fails at this cast before the register request is sent.
        return NewUserCenterFragment.LoadTask.registerBbsUser((String) unused);
    }
}
