package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Func1;

/**
 * Single shared instance; it keeps no state, so reuse across subscriptions is harmless.
 */
final class StringLookupFunc implements Func1 {
    private static final StringLookupFunc instance = new StringLookupFunc();

    private StringLookupFunc() {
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
