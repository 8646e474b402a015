/*
 * Loads the signed-in user's own threads one page at a time for the paged list base class. request
 * builds the server call, onResult unpacks its answer into showPage, and the static perform hooks
 * start and end the loading state around each call.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;

import com.xiaomi.bbs.activity.usercenter.adapter.NewsThreadAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.model.NewsThreadData;
import com.xiaomi.bbs.model.NewsThreadList;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The news tab of NewsListFragment: the signed-in user's threads (UserApi.userThread, 20 a page),
 * page by page. NewsThreadReloadAction runs when a page's request starts, NewsThreadRefreshAction
 * when it ends.
 */
public class NewsThreadPresenter extends PagedListPresenter<NewsThreadData> {

    public NewsThreadPresenter(Context context, BaseScreenView view) {
        super(view, new NewsThreadAdapter(context));
    }

    @Override
    Observable<BaseResult> request(int page) {
        // The user id is read from LoginManager at every request, so each page asks for whoever is
        // signed in at that moment.
        return UserApi.userThread(page, LoginManager.getInstance().getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(NewsThreadReloadAction.create(this))
                .doAfterTerminate(NewsThreadRefreshAction.create(this));
    }

    @Override
    void onResult(BaseResult result) {
        // A null result or data of another type is ignored, leaving the rows already shown.
        if (result != null && result.data instanceof NewsThreadList) {
            NewsThreadList list = (NewsThreadList) result.data;
            showPage(list.threadDataList, list.pageCount);
        }
    }

    static void performReload(NewsThreadPresenter presenter) {
        presenter.startLoading();
    }

    static void performRefresh(NewsThreadPresenter presenter) {
        // finishLoading is told whether the adapter holds any rows; after an empty first page it
        // gets false.
        presenter.finishLoading(!presenter.adapter.isEmpty());
    }
}
