/*
 * Receives favorite-list responses for a FavoriteListPresenter. Successful FavoriteListItem data
 * goes to presenter.handleResult; anything else switches the fragment to its error state and sets
 * up the empty view for retry. Request errors are only printed.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

import com.xiaomi.bbs.model.FavoriteListItem;
import com.xiaomi.bbs.model.api.BaseResult;

import rx.Observer;

class FavoriteListObserver implements Observer {
    final FavoriteListPresenter presenter;

    FavoriteListObserver(FavoriteListPresenter presenter) {
        super();
        this.presenter = presenter;

    }

    public void onCompleted() {
    }

    public void onError(Throwable error) {
        error.printStackTrace();
    }

    public void onNext(Object response) {
        // BaseResult.class.cast throws ClassCastException for any other response type.
        this.handleResponse(BaseResult.class.cast(response));
    }

    public void handleResponse(BaseResult result) {
        if (result != null) {
            // Success needs both code 0 and FavoriteListItem data; a null result changes nothing.
            if (result.code == 0 && result.data instanceof FavoriteListItem) {
                this.presenter.handleResult(FavoriteListItem.class.cast(result.data));
                return;
            }
            else {
                this.presenter.fragment.showErrorState();
                // The click listener is built from this observer, so a retry can reach
                // presenter.loadData.
                this.presenter.fragment.getEmptyView().setOnClickListener(FavoriteItemClickListener.create(this));
            }
        }
    }

    // Reloads only while the error state shows its retry button below the text.
    static void onEmptyViewClick(FavoriteListObserver observer, View view) {
        if (observer.presenter.fragment.getEmptyView().getCompoundDrawables()[3] != null) {
            observer.presenter.loadData();
        }
    }
}
