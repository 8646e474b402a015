/*
 * Attached with doAfterTerminate to the network chain in loadBoards; drops the fragment's
 * boardObservable so the next loadBoards builds a new one.
 */
package com.xiaomi.bbs.activity.board;

import rx.functions.Action0;

final class ClearLoadingAction implements Action0 {
    private final BoardFragment2 fragment;

    private ClearLoadingAction(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Action0 create(BoardFragment2 fragment) {
        return new ClearLoadingAction(fragment);
    }

    @Override
    public void call() {
        fragment.boardObservable = null;
    }
}
