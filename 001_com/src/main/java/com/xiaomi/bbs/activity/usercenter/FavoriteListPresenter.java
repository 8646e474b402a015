/*
 * Loads the favorite list page by page for a FavoriteListFragment and writes the results into its
 * adapter. loadData restarts at page 1 and loadMore continues while hasMore is true, and both are
 * skipped while the fragment reports a load in progress. requestPage subscribes to UserApi on the
 * main thread with start and end actions and a FavoriteListObserver, which calls handleResult to
 * replace or append rows and advance page.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.FavoriteListItem;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

class FavoriteListPresenter implements SimpleListFragmentPresenter {
    final FavoriteListFragment fragment;
    /**
     * Next page to request; loadData sets it to 1 and handleResult increments it when more pages
     * remain.
     */
    int page;
    private boolean hasMore;
    private int pageSize;
    final Context context;

    FavoriteListPresenter(FavoriteListFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.pageSize = 10;

    }

    public void loadData() {
        // Skipped entirely while a load runs; otherwise paging restarts so that handleResult
        // replaces the rows.
        if(!this.fragment.loadingInProgress) {
            this.page = 1;
            this.fragment.showLoading(false);
            this.requestPage();
        }
    }

    public void loadMore() {
        // Does nothing when no page is left or a load is still running.
        if(!this.hasMore || this.fragment.loadingInProgress) {
        }
        else {
            this.fragment.showLoading(true);
            this.requestPage();
        }
    }

    private void requestPage() {
        String userId = LoginManager.getInstance().getUserId();
        // Without a connection, only a toast is shown and nothing is subscribed, so the fragment's
        // begin and complete hooks are not called.
        if(Utils.Network.isNetWorkConnected(this.context)) {
            UserApi.getMyStarPostList2(userId, this.page, this.pageSize).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(FavoriteListLoadAction.create(this)).doAfterTerminate(FavoriteListRefreshAction.create(this)).subscribe(new FavoriteListObserver(this));
        }
        else {
            ToastUtil.show(R.string.network_error);
        }
    }

    // Runs when a request is subscribed.
    static void onLoadStart(FavoriteListPresenter presenter) {
        // page != 1 tells the fragment whether this request is a load-more.
        presenter.fragment.beginLoading(presenter.page != 1);
    }

    // Runs after a request terminates.
    static void onLoadEnd(FavoriteListPresenter presenter) {
        presenter.fragment.loadComplete(presenter.page != 1);
    }

    final void handleResult(FavoriteListItem item) {
        if(item != null) {
            // The empty hint shows only when the response has no items and hasMore was false, for
            // example a first page with 0 items; the data is still replaced so the list clears.
            if(item.getForumData().size() != 0 || this.hasMore) {
                if(this.page == 1) {
                    this.fragment.adapter.updateData(item.getForumData());
                }
                else {
                    ArrayList dataList = this.fragment.adapter.getData();
                    dataList.addAll(item.getForumData());
                    this.fragment.adapter.updateData(dataList);
                }
            }
            else {
                this.fragment.adapter.updateData(item.getForumData());
                this.fragment.showEmptyHint();
            }

            // With pageCount 3, page becomes 2 after page 1 with hasMore true; after page 3, 3 < 3
            // fails and paging stops.
            if(this.page < item.getPageCount().intValue()) {
                this.hasMore = true;
                ++this.page;
            }
            else {
                this.hasMore = false;
            }
        }
        else {
            // A null item stops any further loadMore requests.
            this.hasMore = false;
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return this.fragment.adapter;
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
    }
}
