/*
 * Base for paged user-centre lists: subclasses supply request and onResult and call startLoading,
 * showPage and finishLoading. loadData and loadMore both go through loadPage, which does nothing
 * while loading is set. The page counter, hasMore and refreshPending are the state shared by these
 * steps.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.api.BaseResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;

/**
 * A user-centre list read page by page from 1: loadData starts again from the first page, loadMore
 * asks for the next one while the server has more, and one request runs at a time. A failed
 * request shows the view's error.
 */
abstract class PagedListPresenter<T> implements SimpleListFragmentPresenter {
    static final int PAGE_SIZE = 20;

    final BaseScreenView view;
    final BaseDataAdapter<T> adapter;
    /**
     * The next page to ask for, from 1.
     */
    int page = 1;
    /**
     * False until a page says that more follow, so loadMore does nothing before the first answer.
     */
    boolean hasMore = false;
    /**
     * Set by startLoading and cleared by finishLoading, not by loadPage itself; in between it
     * blocks new requests.
     */
    boolean loading = false;
    /**
     * A refresh asked for during a load, run once that load finishes.
     */
    boolean refreshPending = false;

    PagedListPresenter(BaseScreenView view, BaseDataAdapter<T> adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    /**
     * The request for this page, answered on the main thread, with the actions that its start and
     * end run (the class's LoadAction and RefreshAction).
     */
    abstract Observable<BaseResult> request(int page);

    /**
     * Shows the page that the server answered (showPage), if it holds one.
     */
    abstract void onResult(BaseResult result);

    /**
     * Runs when the request fails, before the error shows.
     */
    void onFailed() {
    }

    @Override
    public void loadData() {
        // A refresh during a load is deferred, not dropped; several of them run as one.
        if (loading) {
            refreshPending = true;
            return;
        }
        page = 1;
        loadPage();
    }

    @Override
    public void loadMore() {
        if (hasMore) {
            loadPage();
        }
    }

    final void loadPage() {
        if (loading) {
            return;
        }
        request(page).subscribe(new Observer<BaseResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure leaves page and hasMore as they were, so loadMore asks for the same
                // page again.
                e.printStackTrace();
                onFailed();
                view.showError();
            }

            @Override
            public void onNext(BaseResult result) {
                onResult(result);
            }
        });
    }

    /**
     * Puts a page's items after the earlier pages' (the first page replaces them) and moves to the
     * next page while there are more than this one.
     */
    final void showPage(List<T> items, int pageCount) {
        // E.g. on page 1 with pageCount 3 the list is replaced and page becomes 2; on page 3 of 3
        // the items are appended, hasMore turns false and page stays 3.
        ArrayList<T> list = page == 1 ? new ArrayList<>() : adapter.getData();
        if (items != null) {
            list.addAll(items);
        }
        adapter.updateData(list);
        hasMore = page < pageCount;
        if (hasMore) {
            page++;
        }
    }

    final void startLoading() {
        loading = true;
        view.showLoading(page == 1);
    }

    /**
     * Ends the loading state; shown tells the view whether there is something to show.
     */
    final void finishLoading(boolean shown) {
        loading = false;
        view.hideLoading(shown);
        view.refreshComplete();
        // The deferred refresh starts only once loading is already false, so loadData doesn't
        // defer it again.
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }
}
