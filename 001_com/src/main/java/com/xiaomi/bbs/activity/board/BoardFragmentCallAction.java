/*
 * Action0 tied to one BoardFragment, obtained through create. Every time it is invoked it calls
 * that fragment's subscribeBoards.
 */
package com.xiaomi.bbs.activity.board;

import rx.functions.Action0;

final class BoardFragmentCallAction implements Action0 {
    private final BoardFragment fragment;

    private BoardFragmentCallAction(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Action0 create(BoardFragment fragment) {
        return new BoardFragmentCallAction(fragment);
    }

    @Override
    public void call() {
        fragment.subscribeBoards();
    }
}
