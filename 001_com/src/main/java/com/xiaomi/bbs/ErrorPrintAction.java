/*
 * Shared RxJava error callback that prints each Throwable's stack trace; BbsApp pairs it with
 * EmptyResultAction for the asset-copy subscription.
 */
package com.xiaomi.bbs;

import rx.functions.Action1;

final class ErrorPrintAction implements Action1<Throwable> {
    private static final ErrorPrintAction INSTANCE = new ErrorPrintAction();

    private ErrorPrintAction() {
        super();
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }
}
