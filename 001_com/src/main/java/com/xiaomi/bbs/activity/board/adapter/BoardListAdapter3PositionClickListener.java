/*
 * Click listener that keeps an adapter, a view, a board entry and a BoardListAdapter3.ViewHolder
 * from when it was built. On click it passes all four, plus the clicked view, to the adapter's
 * static onFollowClick, despite what the class name suggests. Instances come only from create.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.view.View;

import com.xiaomi.bbs.model.BoardInfo;

final class BoardListAdapter3PositionClickListener implements View.OnClickListener {
    private final BoardListAdapter3 adapter;
    /**
     * Set once at creation and kept apart from the view passed to onClick; onFollowClick receives
     * both.
     */
    private final View view;
    private final BoardInfo info;
    private final BoardListAdapter3.ViewHolder holder;

    private BoardListAdapter3PositionClickListener(BoardListAdapter3 mAdapter, View mView, BoardInfo mInfo,
            BoardListAdapter3.ViewHolder mHolder) {
        adapter = mAdapter;
        view = mView;
        info = mInfo;
        holder = mHolder;
    }

    public static View.OnClickListener create(BoardListAdapter3 mAdapter, View mView, BoardInfo mInfo,
            BoardListAdapter3.ViewHolder mHolder) {
        return new BoardListAdapter3PositionClickListener(mAdapter, mView, mInfo, mHolder);
    }

    @Override
    public void onClick(final View v) {
        BoardListAdapter3.onFollowClick(adapter,
                view,
                info,
                holder,
                v);
    }
}
