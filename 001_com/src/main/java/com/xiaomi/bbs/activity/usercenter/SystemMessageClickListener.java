/*
 * Turns one SystemMessageListFragment into an Android click listener. Each click passes the
 * fragment and the clicked view to the static SystemMessageListFragment.handleClick, which must
 * decide what to do based on the view it receives.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

final class SystemMessageClickListener implements View.OnClickListener {
    private final SystemMessageListFragment fragment;

    private SystemMessageClickListener(SystemMessageListFragment systemMessageListFragment) {
        this.fragment = systemMessageListFragment;
    }

    public static View.OnClickListener create(SystemMessageListFragment systemMessageListFragment) {
        return new SystemMessageClickListener(systemMessageListFragment);
    }

    @Override
    public void onClick(View view) {
        SystemMessageListFragment.handleClick(this.fragment, view);
    }
}
