/*
 * Click listener that keeps an adapter, a board entry and an int position from when it was built,
 * and on click passes all three, with the clicked view, to the adapter's static onGroupClick.
 * Instances come only from create.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.view.View;

import com.xiaomi.bbs.model.BoardInfo;

final class BoardListAdapter2PositionClickListener implements View.OnClickListener {
    private final BoardListAdapter2 adapter;
    private final BoardInfo info;
    /**
     * Copied once in the constructor, so later changes to the adapter's data do not update it.
     */
    private final int position;

    private BoardListAdapter2PositionClickListener(BoardListAdapter2 mAdapter, BoardInfo mInfo, int mPosition) {
        adapter = mAdapter;
        info = mInfo;
        position = mPosition;
    }

    public static View.OnClickListener create(BoardListAdapter2 mAdapter, BoardInfo mInfo, int mPosition) {
        return new BoardListAdapter2PositionClickListener(mAdapter, mInfo, mPosition);
    }

    @Override
    public void onClick(final View v) {
        BoardListAdapter2.onGroupClick(adapter, info, position, v);
    }
}
