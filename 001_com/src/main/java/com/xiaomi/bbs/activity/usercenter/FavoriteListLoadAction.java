package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

/**
 * Action0 bound to one FavoriteListFragment LoadTask, triggering its load step.
 */
final class FavoriteListLoadAction implements Action0 {
    private final FavoriteListPresenter owner;

    private FavoriteListLoadAction(FavoriteListPresenter task) {
        this.owner = task;
    }

    public static Action0 create(FavoriteListPresenter task) {
        return new FavoriteListLoadAction(task);
    }

    @Override
    public void call() {
        // Counterpart of FavoriteListRefreshAction; only performLoad versus performRefresh
        // differs.
        FavoriteListPresenter.onLoadStart(this.owner);
    }
}
