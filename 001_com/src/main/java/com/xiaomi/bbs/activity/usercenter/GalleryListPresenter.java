/*
 * Loads the logged-in user's gallery photos page by page through GalleryApi.authorDetail and feeds
 * them to a list adapter. Loading state moves through LoadStateHandler on the main looper: a show
 * message sets loading and shows the view's spinner, and a hide message clears it and sets the
 * empty-view text. Each result replaces the data on page 1 or is appended on later pages, and
 * paging continues while pages come back non-empty. Errors are printed and reported through
 * view.showError.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.activity.usercenter.adapter.UserGalleryListAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.GalleryPhoto;
import com.xiaomi.bbs.model.GalleryUserInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GalleryListPresenter implements SimpleListFragmentPresenter {
    /**
     * The next page to request; it is advanced only after a non-empty result.
     */
    int page;
    
    //是否还有更多
    boolean hasMore = false;
    /**
     * Set and cleared only inside LoadStateHandler.handleMessage, never by the request code
     * itself.
     */
    private boolean loading = false;

    private final int MSG_SHOW_LOADING = 1;
    private final int MSG_HIDE_LOADING = 2;

    private Context context;
    BaseScreenView view;

    UserGalleryListAdapter adapter;
    /**
     * Stays 0 when no user is logged in; Long.parseLong throws NumberFormatException if the stored
     * id is not numeric.
     */
    private long userId;
    LoadStateHandler handler;

    public GalleryListPresenter(Context context, BaseScreenView view) {
        this.context = context;
        this.view = view;

        adapter = new UserGalleryListAdapter(context);
        String id = LoginManager.getInstance().getUserId();
        if (id != null) {
            userId = Long.parseLong(id);
        }

        // The handler is tied to the main looper, so loading-state changes and view calls always
        // run on the UI thread.
        handler = new LoadStateHandler(this.view);
    }

    @Override
    public void loadData() {
        // A refresh is ignored while a load is already running, so page keeps its current value.
        if (loading) {
            return;
        }
        page = 1;
        loadPage(page);
    }

    /**
     * hasMore starts false, so nothing is loaded until a page has returned photos; after that page
     * already points at the next page number.
     */
    @Override
    public void loadMore() {
        if (hasMore) {
            loadPage(page);
        }
    }

    /**
     * The page argument is sent to the API, while handleResult reads the page field to decide
     * between replacing and appending.
     */
    private void loadPage(int page) {
        if (!loading) {
            GalleryApi.authorDetail(userId, page)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(GalleryLoadAction.create(this))
                    .doAfterTerminate(GalleryRefreshAction.create(this))
                    .subscribe(GalleryResultAction.create(this), GalleryErrorAction.create(this));
        }
    }

    /**
     * Only posts a message; the loading flag changes later, when the handler runs.
     */
    static void performLoad(GalleryListPresenter presenter) {
        presenter.handler.sendEmptyMessage(presenter.MSG_SHOW_LOADING);
    }

    static void performRefresh(GalleryListPresenter presenter) {
        presenter.handler.sendEmptyMessage(presenter.MSG_HIDE_LOADING);
    }

    static void handleGalleryResult(GalleryListPresenter presenter, BaseResult result) {
        presenter.handleResult().call(result);
    }

    static void handleGalleryError(GalleryListPresenter presenter, Throwable t) {
        presenter.getExceptionHandler().call(t);
    }

    /**
     * Example: page 1 returns 12 photos, so the data is replaced, hasMore becomes true and page
     * becomes 2. Page 2 returns none, so nothing is appended, hasMore becomes false and page stays
     * 2.
     */
    private Action1<BaseResult> handleResult() {
        return result -> {
            // Assumes data is a GalleryUserInfo.
            List<GalleryPhoto> photos = ((GalleryUserInfo) result.data).getPhotos();
            // On page 1 the photo list replaces the adapter data directly, null included.
            if (page == 1) {
                adapter.updateData(photos);
            } else {
                // Later pages extend the adapter's current list; a null list is skipped but still
                // triggers updateData.
                ArrayList<GalleryPhoto> data = adapter.getData();
                if (photos != null) {
                    data.addAll(photos);
                }
                adapter.updateData(data);
            }

            if (photos != null && !photos.isEmpty()) {
                hasMore = true;
                page++;
            } else {
                hasMore = false;
            }
        };
    }

    /**
     * Printing the error and calling showError is the only failure handling; page and hasMore are
     * left as they were.
     */
    private Action1<Throwable> getExceptionHandler() {
        return t -> {
            t.printStackTrace();
            view.showError();
        };
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Keeps the view behind a SoftReference and skips each message once that reference is cleared.
     */
    private class LoadStateHandler extends Handler {
        SoftReference<BaseScreenView> viewRef;

        LoadStateHandler(BaseScreenView view) {
            super(Looper.getMainLooper());
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseScreenView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_SHOW_LOADING:
                        loading = true;
                        // page != 1 tells the view whether this is a later page rather than the
                        // first one.
                        GalleryListPresenter.this.view.showLoading(page != 1);
                        break;

                    case MSG_HIDE_LOADING:
                        loading = false;
                        GalleryListPresenter.this.view.hideLoading(page != 1);

                        // The view must be a SimpleListFragment2, or this cast throws
                        // ClassCastException when loading ends.
                        SimpleListFragment2 fragment = (SimpleListFragment2) view;
                        TextView emptyView = fragment.getEmptyView();
                        emptyView.setText("暂无相册记录");
                        fragment.getListView().setEmptyView(emptyView);
                        break;
                }
            }
        }
    }
}
