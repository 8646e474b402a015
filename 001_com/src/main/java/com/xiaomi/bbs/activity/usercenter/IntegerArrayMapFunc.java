package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Func1;

/**
 * Stateless adapter that lets an Rx filter step hand the message counts to the fragment's
 * hasMsgCounts.
 */
final class IntegerArrayMapFunc implements Func1 {
    private static final IntegerArrayMapFunc instance = new IntegerArrayMapFunc();

    private IntegerArrayMapFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object counts) {
        // A ClassCastException is thrown here if the upstream emits anything but Integer[].
        return NewUserCenterFragment.hasMsgCounts((Integer[]) counts);
    }
}
