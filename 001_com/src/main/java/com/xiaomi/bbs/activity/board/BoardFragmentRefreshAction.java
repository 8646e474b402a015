package com.xiaomi.bbs.activity.board;

import rx.functions.Action0;

/**
 * Action0 bound to one fragment that calls BoardFragment.clearBoardListObservable each time it is invoked.
 */
final class BoardFragmentRefreshAction implements Action0 {
    private final BoardFragment fragment;

    private BoardFragmentRefreshAction(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Action0 create(BoardFragment fragment) {
        return new BoardFragmentRefreshAction(fragment);
    }

    @Override
    public void call() {
        fragment.clearBoardListObservable();
    }
}
