/*
 * Shared takeWhile test for ticker values: it returns true for any Long except -1, so a -1 ends
 * the stream. Input that is not a Long fails the cast.
 */
package com.xiaomi.bbs.activity.forum.download;

import rx.functions.Func1;

final class NotCancelledFunc implements Func1 {
    private static final NotCancelledFunc instance = new NotCancelledFunc();

    private NotCancelledFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object tick) {
        return Boolean.valueOf(((Long) tick).longValue() != -1);
    }
}
