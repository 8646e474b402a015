/*
 * Shared, stateless RxJava onNext callback that ignores every value; BbsApp passes it when
 * subscribing to the asset copy.
 */
package com.xiaomi.bbs;

import rx.functions.Action1;

final class EmptyResultAction implements Action1 {
    private static final EmptyResultAction INSTANCE = new EmptyResultAction();

    private EmptyResultAction() {
        super();
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object result) {
        /* do nothing */
    }
}
