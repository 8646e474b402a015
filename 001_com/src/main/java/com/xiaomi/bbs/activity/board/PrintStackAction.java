/*
 * Stateless error callback that casts the item to Throwable and prints its stack trace;
 * getInstance hands out one shared instance.
 */
package com.xiaomi.bbs.activity.board;

import rx.functions.Action1;

final class PrintStackAction implements Action1 {
    private static final PrintStackAction INSTANCE = new PrintStackAction();

    private PrintStackAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        Throwable throwable = (Throwable) o;
        throwable.printStackTrace();
    }
}
