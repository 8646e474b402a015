/*
 * Turns one NewsListFragment into an Android click listener. Each click passes the fragment and
 * the clicked view to the static NewsListFragment.handleClick, so one instance can serve several
 * views.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

final class NewsListClickListener implements View.OnClickListener {
    private final NewsListFragment fragment;

    private NewsListClickListener(NewsListFragment newsListFragment) {
        this.fragment = newsListFragment;
    }

    public static View.OnClickListener create(NewsListFragment newsListFragment) {
        return new NewsListClickListener(newsListFragment);
    }

    @Override
    public void onClick(View view) {
        NewsListFragment.handleClick(this.fragment, view);
    }
}
