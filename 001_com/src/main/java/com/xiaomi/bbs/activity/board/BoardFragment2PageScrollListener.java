/*
 * Keeps BoardFragment2.selectedPosition in step with a VerticalIndicator. Each scroll callback
 * writes the reported page index straight into the bound fragment's field, so the field always
 * holds the last scrolled-to position.
 */
package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;

final class BoardFragment2PageScrollListener implements VerticalIndicator.onPageScrolledListener {
    private final BoardFragment2 fragment;

    private BoardFragment2PageScrollListener(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static VerticalIndicator.onPageScrolledListener create(BoardFragment2 fragment) {
        return new BoardFragment2PageScrollListener(fragment);
    }

    @Override
    public void onPageScrolled(int position) {
        fragment.selectedPosition = position;
    }
}
