package com.xiaomi.bbs.activity.board;

import android.view.View;

/**
 * Click listener bound to one fragment; every click is routed to BoardFragment.onMessageClick
 * with the clicked view.
 */
final class BoardFragmentClickListener implements View.OnClickListener {
    private final BoardFragment fragment;

    private BoardFragmentClickListener(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BoardFragment fragment) {
        return new BoardFragmentClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onMessageClick(view);
    }
}
