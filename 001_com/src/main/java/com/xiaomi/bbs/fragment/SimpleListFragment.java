package com.xiaomi.bbs.fragment;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.bbs.R;

/**
 * SimpleListFragment2 with the loading states of a paged list and a switch for pull to refresh;
 * it loads the first page once its list is there (its lists leave that first load to it).
 */
public class SimpleListFragment extends SimpleListFragment2 {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getPresenter() != null) {
            getPresenter().loadData();
        }
    }

    /**
     * A first page shows the loading view; a further page loads under the list.
     */
    protected void beginLoading(boolean loadingMore) {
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
        if (view != null) {
            view.findViewById(R.id.ptrLayout).setEnabled(need);
        }
    }
}
