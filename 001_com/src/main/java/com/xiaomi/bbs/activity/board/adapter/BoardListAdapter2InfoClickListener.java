/*
 * Click listener that keeps an adapter and a board entry from when it was built, and on click
 * passes both, with the clicked view, to the adapter's static onBoardClick. The constructor is
 * private, so instances come only from create.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.view.View;

import com.xiaomi.bbs.model.BoardInfo;

final class BoardListAdapter2InfoClickListener implements View.OnClickListener {
    private final BoardListAdapter2 adapter;
    private final BoardInfo info;

    private BoardListAdapter2InfoClickListener(BoardListAdapter2 mAdapter, BoardInfo mInfo) {
        adapter = mAdapter;
        info = mInfo;
    }

    public static View.OnClickListener create(BoardListAdapter2 mAdapter, BoardInfo mInfo) {
        return new BoardListAdapter2InfoClickListener(mAdapter, mInfo);
    }

    @Override
    public void onClick(final View v) {
        BoardListAdapter2.onBoardClick(adapter, info, v);
    }
}
