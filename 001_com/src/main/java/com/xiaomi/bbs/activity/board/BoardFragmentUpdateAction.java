package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Passes each emitted item, cast to BoardInfoList, to BoardFragment.markRefreshed with the
 * stored fragment.
 */
final class BoardFragmentUpdateAction implements Action1 {
    private final BoardFragment fragment;

    private BoardFragmentUpdateAction(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment fragment) {
        return new BoardFragmentUpdateAction(fragment);
    }

    @Override
    public void call(Object o) {
        BoardInfoList boardInfoList = (BoardInfoList) o;
        fragment.markRefreshed(boardInfoList);
    }
}
