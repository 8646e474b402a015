/*
 * Connects a VerticalIndicator's item-selection callback to BoardFragment2. Each listener instance
 * remembers the fragment it was created for.
 */
package com.xiaomi.bbs.activity.board;

import android.view.View;

import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;

/**
 * Selection listener bound to one BoardFragment2; forwards the selected view and its index to
 * BoardFragment2.onIndicatorItemSelected.
 */
final class BoardFragment2ItemSelectedListener implements VerticalIndicator.OnItemSelectedListener {
    private final BoardFragment2 fragment;

    private BoardFragment2ItemSelectedListener(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static VerticalIndicator.OnItemSelectedListener create(BoardFragment2 fragment) {
        return new BoardFragment2ItemSelectedListener(fragment);
    }

    @Override
    public void onItemSelected(View view, int position) {
        // The fragment is passed explicitly because onIndicatorItemSelected is static and has no
        // other way to reach the instance that owns this indicator.
        BoardFragment2.onIndicatorItemSelected(fragment, view, position);
    }
}
