/*
 * Click listener that keeps an adapter and a board entry from when it was built, and on click
 * passes both, with the clicked view, to BoardListAdapter3's static onBoardClick. The constructor
 * is private, so create is the only way to build one.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.view.View;

import com.xiaomi.bbs.model.BoardInfo;

final class BoardListAdapter3InfoClickListener implements View.OnClickListener {
    private final BoardListAdapter3 adapter;
    private final BoardInfo info;

    private BoardListAdapter3InfoClickListener(BoardListAdapter3 mAdapter, BoardInfo mInfo) {
        adapter = mAdapter;
        info = mInfo;
    }

    public static View.OnClickListener create(BoardListAdapter3 mAdapter, BoardInfo mInfo) {
        return new BoardListAdapter3InfoClickListener(mAdapter, mInfo);
    }

    @Override
    public void onClick(final View v) {
        BoardListAdapter3.onBoardClick(adapter,
                info,
                v);
    }
}
