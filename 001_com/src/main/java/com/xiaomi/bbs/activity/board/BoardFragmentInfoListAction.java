package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Action1 bound to one fragment that hands each BoardInfoList to BoardFragment.showOfflineBoards;
 * other types fail the cast.
 */
final class BoardFragmentInfoListAction implements Action1 {
    private final BoardFragment fragment;

    private BoardFragmentInfoListAction(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment fragment) {
        return new BoardFragmentInfoListAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.showOfflineBoards((BoardInfoList) o);
    }
}
