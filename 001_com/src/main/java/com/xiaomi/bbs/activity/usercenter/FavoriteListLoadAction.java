package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

/**
 * Action0 bound to one FavoriteListFragment LoadTask, triggering its load step.
 */
final class FavoriteListLoadAction implements Action0 {
    private final FavoriteListFragment.LoadTask owner;

    private FavoriteListLoadAction(FavoriteListFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(FavoriteListFragment.LoadTask task) {
        return new FavoriteListLoadAction(task);
    }

    @Override
    public void call() {
        // Counterpart of FavoriteListRefreshAction; only performLoad versus performRefresh
        // differs.
        FavoriteListFragment.LoadTask.performLoad(this.owner);
    }
}
