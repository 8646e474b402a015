package com.xiaomi.bbs.activity.board;

import rx.functions.Action1;

/**
 * Error callback bound to one fragment; forwards the Throwable to BoardFragment.onBoardListError, so
 * input must be Throwable.
 */
final class BoardFragmentErrorAction implements Action1 {
    private final BoardFragment fragment;

    private BoardFragmentErrorAction(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment fragment) {
        return new BoardFragmentErrorAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onBoardListError((Throwable) o);
    }
}
