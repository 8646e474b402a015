package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

/**
 * Action0 bound to one FavoriteListPresenter, running its onLoadStart step.
 */
final class FavoriteListLoadStartAction implements Action0 {
    private final FavoriteListPresenter owner;

    private FavoriteListLoadStartAction(FavoriteListPresenter presenter) {
        this.owner = presenter;
    }

    public static Action0 create(FavoriteListPresenter presenter) {
        return new FavoriteListLoadStartAction(presenter);
    }

    @Override
    public void call() {
        // Counterpart of FavoriteListLoadEndAction; only onLoadStart versus onLoadEnd differs.
        FavoriteListPresenter.onLoadStart(this.owner);
    }
}
