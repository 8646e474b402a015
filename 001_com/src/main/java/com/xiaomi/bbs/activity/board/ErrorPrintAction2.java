/*
 * Shared, stateless Action1 that prints the stack trace of each Throwable it receives. Any
 * non-Throwable input fails the cast.
 */
package com.xiaomi.bbs.activity.board;

import rx.functions.Action1;

final class ErrorPrintAction2 implements Action1 {
    private static final ErrorPrintAction2 instance = new ErrorPrintAction2();

    private ErrorPrintAction2() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
