package com.xiaomi.bbs.ui;

import rx.functions.Action0;

/**
 * An Rx Action0 that starts the fragment's loading view each time it is invoked, as the fragment's
 * own doOnSubscribe action does.
 */
final class RateListRefreshAction implements Action0 {
    private final BbsRateListFragment fragment;

    private RateListRefreshAction(BbsRateListFragment fragment) {
        this.fragment = fragment;
    }

    public static Action0 create(BbsRateListFragment fragment) {
        return new RateListRefreshAction(fragment);
    }

    @Override
    public void call() {
        fragment.loadingView.startLoading(false);
    }
}
