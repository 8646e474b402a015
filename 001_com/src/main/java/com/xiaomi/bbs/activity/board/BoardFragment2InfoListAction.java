package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Action1 bound to one BoardFragment2 that passes each BoardInfoList to onBoardsFetched; other types
 * fail the cast.
 */
final class BoardFragment2InfoListAction implements Action1 {
    private final BoardFragment2 fragment;

    private BoardFragment2InfoListAction(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment2 fragment) {
        return new BoardFragment2InfoListAction(fragment);
    }

    @Override
    public void call(Object o) {
        BoardFragment2.onBoardsFetched(fragment, (BoardInfoList) o);
    }
}
