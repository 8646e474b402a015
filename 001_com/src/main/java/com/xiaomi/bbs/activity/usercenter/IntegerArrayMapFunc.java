package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Func1;

/**
 * Stateless adapter that lets an Rx map step hand an Integer array to the fragment's mapping
 * method.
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
        return NewUserCenterFragment.mapIntegerArray((Integer[]) counts);
    }
}
