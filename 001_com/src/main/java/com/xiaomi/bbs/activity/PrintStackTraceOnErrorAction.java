/*
 * Shared stateless Action1: each item is cast to Throwable and its stack trace printed, the same
 * behavior as PrintStackTraceAction.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action1;

final class PrintStackTraceOnErrorAction implements Action1 {

    private static final PrintStackTraceOnErrorAction INSTANCE = new PrintStackTraceOnErrorAction();

    private PrintStackTraceOnErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        ((Throwable)o).printStackTrace();
    }
}
