/*
 * A contract for a wrapper around a View of type T that can switch refreshing on or off and be
 * told when a refresh is complete.
 */
package com.xiaomi.bbs.base.widget;

import android.view.View;

public interface IRefreshView<T extends View> {
    public interface OnRefreshListener {
        public void doRefreshInBackground();
    }

    public T getRefreshableView();

    public void setRefreshable(boolean canRefresh);

    public boolean isRefreshable();

    public void refreshComplete();
}
