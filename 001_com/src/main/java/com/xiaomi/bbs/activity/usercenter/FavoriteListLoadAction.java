package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

/**
 * Action0 bound to one FavoriteListPresenter, running its onLoadStart step.
 */
final class FavoriteListLoadAction implements Action0 {
    private final FavoriteListPresenter owner;

    private FavoriteListLoadAction(FavoriteListPresenter presenter) {
        this.owner = presenter;
    }

    public static Action0 create(FavoriteListPresenter presenter) {
        return new FavoriteListLoadAction(presenter);
    }

    @Override
    public void call() {
        // Counterpart of FavoriteListRefreshAction; only onLoadStart versus onLoadEnd differs.
        FavoriteListPresenter.onLoadStart(this.owner);
    }
}
