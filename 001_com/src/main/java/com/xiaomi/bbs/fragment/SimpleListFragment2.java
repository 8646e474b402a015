/*
 * Hosts a pull-to-refresh list whose behaviour is handed to a SimpleListFragmentPresenter, and
 * implements BaseScreenView so that presenter can drive the loading, error and refresh-finished
 * states. Row taps, pull-to-refresh and reaching the end of the list are forwarded to the
 * presenter, and each forward is skipped while the presenter is null. The root view is kept and
 * reused when the view is recreated. onScroll caches the scroll position, and onScrollStateChanged
 * reads it to decide when to request the next page.
 */
package com.xiaomi.bbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.loader.BaseResult;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.EmptyLoadingView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

// 支持下拉刷新和上拉加载更多
public class SimpleListFragment2 extends SimpleFragment implements AbsListView.OnScrollListener, BaseScreenView {
    /**
     * Kept after the first inflation so that a recreated view reuses the same hierarchy.
     */
    private View rootView;
    private PtrClassicFrameLayout ptrFrameLayout;
    private ListView listView;
    protected TextView emptyView;
    EmptyLoadingView emptyLoadingView;
    private ListAdapter listAdapter;
    private SimpleListFragmentPresenter presenter;
    private int lastVisiblePosition;
    private int totalItemCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName(), "onCreateView isReCreate" + (rootView == null));
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.simple_list_fragment_layout, container, false);
        } else {
            // A View can have only one parent, so the reused root is detached from its old
            // container; adding it again while it is still attached throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.emptyLoadingView);
        emptyLoadingView.dontShowEmptyMsg = true;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != presenter) {
                    presenter.onItemClick(listView, view, position, id);
                }
            }
        });
        listView.setOnScrollListener(this);
        // The adapter is attached here only when setPresenter ran before view creation; a
        // presenter set later needs setListAdapter to be called explicitly.
        if (null != presenter) {
            setListAdapter(presenter.getAdapter());
        }
        setupRefreshHandler();
    }

    private void setupRefreshHandler() {
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (null != presenter) {
                    presenter.loadData();
                }
            }
        });
    }

    public void setPresenter(SimpleListFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    public SimpleListFragmentPresenter getPresenter() {
        return presenter;
    }

    /**
     * Must be called after onViewCreated, because listView is assigned there.
     */
    public void setListAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
        listView.setAdapter(listAdapter);
    }

    public ListView getListView() {
        return listView;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when the last row is on screen and the list has just come to rest. Example: with
        // 20 rows and last visible position 19, 19 + 1 == 20, so loadMore is requested.
        if (lastVisiblePosition + 1 == totalItemCount) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisiblePosition = view.getLastVisiblePosition();
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void showLoading(boolean needLoader) {
        if (emptyLoadingView != null) {
            emptyLoadingView.startLoading(needLoader);
        }
    }

    @Override
    public void hideLoading(boolean success) {
        // The stop is delayed 200 ms on the root view's handler; with no handler (view not
        // attached to a window) nothing is posted.
        if (rootView != null && rootView.getHandler() != null) {
            rootView.getHandler().postDelayed(() -> {
                if (emptyLoadingView != null) {
                    emptyLoadingView.stopLoading(success);
                }
            }, 200);
        }
    }

    @Override
    public void showError() {
        if (presenter != null) {
            ListAdapter adapter = presenter.getAdapter();
            if (adapter != null && emptyLoadingView != null) {
                emptyLoadingView.onError(adapter.isEmpty(), BaseResult.ResultStatus.DATA_ERROR, null);
            }
        }
    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshComplete() {
        if (null != ptrFrameLayout) {
            // Closes the refresh header, then scrolls back to the first row.
            ptrFrameLayout.refreshComplete();
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, click, scroll and refresh callbacks become no-ops through their null
        // checks.
        presenter = null;
    }
}
