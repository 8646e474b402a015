/*
 * Completes UserCenterEmptyView's asynchronous inflation: it attaches the inflated view to its
 * parent, then marks the view as inflated and binds tipsView.
 */
package com.xiaomi.bbs.ui;

import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class UserCenterInflateListener implements AsyncLayoutInflater.OnInflateFinishedListener {
    private final UserCenterEmptyView view;

    private UserCenterInflateListener(UserCenterEmptyView view) {
        this.view = view;
    }

    public static AsyncLayoutInflater.OnInflateFinishedListener create(UserCenterEmptyView view) {
        return new UserCenterInflateListener(view);
    }

    @Override
    public void onInflateFinished(View view, int resid, ViewGroup parent) {
        // AsyncLayoutInflater does not attach the view it inflates, so the view must be added here
        // before findViews can find the tips text.
        parent.addView(view);
        this.view.inflated = true;
        this.view.findViews();
    }
}
