/*
 * Casts each emitted item to BoardInfoList and passes it to the stored fragment's showBoards;
 * loadBoards uses it when offline, where only the local request runs.
 */
package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

final class ShowCachedBoardsAction implements Action1 {
    private final BoardFragment2 fragment;

    private ShowCachedBoardsAction(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment2 fragment) {
        return new ShowCachedBoardsAction(fragment);
    }

    @Override
    public void call(Object o) {
        BoardInfoList boardInfoList = (BoardInfoList) o;
        fragment.showBoards(boardInfoList);
    }
}
