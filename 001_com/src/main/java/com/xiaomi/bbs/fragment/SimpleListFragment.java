package com.xiaomi.bbs.fragment;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.bbs.R;

/**
 * SimpleListFragment2 with the loading states of a paged list and a switch for pull to refresh.
 */
public class SimpleListFragment extends SimpleListFragment2 {

    /**
     * Loads the first page once the list exists; the subclasses load again only on pull to
     * refresh, on sign-in or on a later resume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a presenter nothing is loaded here.
        if (getPresenter() != null) {
            getPresenter().loadData();
        }
    }

    /**
     * A first page shows the loading view; a further page loads under the list.
     */
    protected void beginLoading(boolean loadingMore) {
        // Loading more shows no loading view; loadComplete hides it and ends the pull animation
        // either way.
        if (!loadingMore) {
            showLoading(true);
        }
    }

    protected void loadComplete(boolean loadingMore) {
        hideLoading(true);
        refreshComplete();
    }

    protected void needPullToRefresh(boolean need) {
        View view = getView();
        // Before the view exists this does nothing. The layout must contain R.id.ptrLayout.
        if (view != null) {
            view.findViewById(R.id.ptrLayout).setEnabled(need);
        }
    }
}
