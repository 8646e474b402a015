/*
 * Has the same form as NewsThreadRefreshAction, but each Action0 call passes the bound
 * NewsThreadPresenter to NewsThreadPresenter.performReload instead.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class NewsThreadReloadAction implements Action0 {
    private final NewsThreadPresenter presenter;

    private NewsThreadReloadAction(NewsThreadPresenter newsThreadPresenter) {
        this.presenter = newsThreadPresenter;
    }

    public static Action0 create(NewsThreadPresenter newsThreadPresenter) {
        return new NewsThreadReloadAction(newsThreadPresenter);
    }

    @Override
    public void call() {
        NewsThreadPresenter.performReload(this.presenter);
    }
}
