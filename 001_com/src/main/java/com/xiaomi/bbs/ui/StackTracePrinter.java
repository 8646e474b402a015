/*
 * A stateless singleton Rx Action1 that prints the stack trace of each error it receives. Input
 * that is not a Throwable makes the cast throw.
 */
package com.xiaomi.bbs.ui;

import rx.functions.Action1;

final class StackTracePrinter implements Action1 {
    private static final StackTracePrinter INSTANCE = new StackTracePrinter();

    private StackTracePrinter() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        ((Throwable)throwable).printStackTrace();
    }
}
