package com.xiaomi.bbs.ui;

import rx.functions.Action0;

/**
 * An Rx Action0 that calls the fragment's accessor method each time it is invoked.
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
        BbsRateListFragment.access$7000(fragment);
    }
}
