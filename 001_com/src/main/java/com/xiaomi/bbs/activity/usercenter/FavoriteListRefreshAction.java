package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

/**
 * Action0 bound to one FavoriteListFragment LoadTask, triggering its refresh step.
 */
final class FavoriteListRefreshAction implements Action0 {
    private final FavoriteListFragment.LoadTask owner;

    private FavoriteListRefreshAction(FavoriteListFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(FavoriteListFragment.LoadTask task) {
        return new FavoriteListRefreshAction(task);
    }

    @Override
    public void call() {
        // Counterpart of FavoriteListLoadAction; only performRefresh versus performLoad differs.
        FavoriteListFragment.LoadTask.performRefresh(this.owner);
    }
}
