/*
 * Callbacks a list screen uses to get its adapter, handle row taps, and load the first or a
 * further page.
 */
package com.xiaomi.bbs.fragment;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public interface SimpleListFragmentPresenter {
    ListAdapter getAdapter();

    void onItemClick(ListView parent, View view, int position, long id);

    void loadData();

    void loadMore();
}
