package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Func1;

/**
 * Stateless adapter that lets an Rx filter step hand the message counts to the fragment's
 * hasMsgCounts.
 */
final class MsgCountsFilterFunc implements Func1 {
    private static final MsgCountsFilterFunc instance = new MsgCountsFilterFunc();

    private MsgCountsFilterFunc() {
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
