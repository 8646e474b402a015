/*
 * Calls onScrollToLastItem when a list comes to rest with its final item in view; onScroll records
 * whether the last item is visible, and onScrollStateChanged acts on that flag once scrolling goes
 * idle.
 */
package com.xiaomi.payment.data;

import android.widget.AbsListView;

public abstract class PageableListener implements AbsListView.OnScrollListener {

    private boolean mIsLastItem;

    public abstract void onScrollToLastItem();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mIsLastItem) {
            onScrollToLastItem();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mIsLastItem = (totalItemCount == firstVisibleItem + visibleItemCount);

    }
}
