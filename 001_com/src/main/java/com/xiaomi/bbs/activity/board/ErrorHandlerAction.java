/*
 * Prints a stream error's stack trace and sets needReload on the stored fragment, so its next
 * loadBoards builds a new network chain instead of reusing one.
 */
package com.xiaomi.bbs.activity.board;

import rx.functions.Action1;

final class ErrorHandlerAction implements Action1 {
    private final BoardFragment2 fragment;

    private ErrorHandlerAction(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment2 fragment) {
        return new ErrorHandlerAction(fragment);
    }

    @Override
    public void call(Object o) {
        Throwable throwable = (Throwable) o;
        throwable.printStackTrace();
        fragment.needReload = true;
    }
}
