/*
 * Wraps one NewsThreadPresenter as an RxJava Action0. The presenter is fixed when create is
 * called, and every call forwards it to the static NewsThreadPresenter.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class NewsThreadRefreshAction implements Action0 {
    private final NewsThreadPresenter presenter;

    private NewsThreadRefreshAction(NewsThreadPresenter newsThreadPresenter) {
        this.presenter = newsThreadPresenter;
    }

    public static Action0 create(NewsThreadPresenter newsThreadPresenter) {
        return new NewsThreadRefreshAction(newsThreadPresenter);
    }

    @Override
    public void call() {
        NewsThreadPresenter.performRefresh(this.presenter);
    }
}
