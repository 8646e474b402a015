/*
 * Turns one FavoriteListObserver into an Android click listener. Each click forwards that observer
 * and the clicked view to the static FavoriteListObserver.onEmptyViewClick, so one listener
 * instance serves any view it is set on.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

final class FavoriteItemClickListener implements View.OnClickListener {
    private final FavoriteListObserver owner;

    private FavoriteItemClickListener(FavoriteListObserver handler) {
        this.owner = handler;
    }

    public static View.OnClickListener create(FavoriteListObserver handler) {
        return new FavoriteItemClickListener(handler);
    }

    @Override
    public void onClick(View view) {
        FavoriteListObserver.onEmptyViewClick(this.owner, view);
    }
}
