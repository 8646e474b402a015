package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Action1 bound to one fragment that hands each BoardInfoList to BoardFragment.showBoards;
 * other types fail the cast.
 */
final class BoardFragmentInfoListAction2 implements Action1 {
    private final BoardFragment fragment;

    private BoardFragmentInfoListAction2(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment fragment) {
        return new BoardFragmentInfoListAction2(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.showBoards((BoardInfoList) o);
    }
}
