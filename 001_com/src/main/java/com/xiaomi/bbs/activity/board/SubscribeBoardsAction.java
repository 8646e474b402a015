/*
 * Runs after the local request in loadBoards ends and calls observeBoards, so the network chain is
 * subscribed only then and its boards replace the local ones.
 */
package com.xiaomi.bbs.activity.board;

import rx.functions.Action0;

final class SubscribeBoardsAction implements Action0 {
    private final BoardFragment2 fragment;

    private SubscribeBoardsAction(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Action0 create(BoardFragment2 fragment) {
        return new SubscribeBoardsAction(fragment);
    }

    @Override
    public void call() {
        fragment.observeBoards();
    }
}
