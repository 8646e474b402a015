package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

/**
 * Action0 bound to one FavoriteListPresenter, running its onLoadEnd step.
 */
final class FavoriteListRefreshAction implements Action0 {
    private final FavoriteListPresenter owner;

    private FavoriteListRefreshAction(FavoriteListPresenter presenter) {
        this.owner = presenter;
    }

    public static Action0 create(FavoriteListPresenter presenter) {
        return new FavoriteListRefreshAction(presenter);
    }

    @Override
    public void call() {
        // Counterpart of FavoriteListLoadAction; only onLoadEnd versus onLoadStart differs.
        FavoriteListPresenter.onLoadEnd(this.owner);
    }
}
