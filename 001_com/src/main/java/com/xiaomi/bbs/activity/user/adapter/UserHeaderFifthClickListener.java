/*
 * Wraps a UserHeaderAdapter as a View.OnClickListener through create; each click forwards the
 * stored adapter, together with the clicked view, to the static
 * UserHeaderAdapter.onFifthHeaderClick.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.view.View;

final class UserHeaderFifthClickListener implements View.OnClickListener {
    private final UserHeaderAdapter adapter;

    private UserHeaderFifthClickListener(UserHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(UserHeaderAdapter adapter) {
        return new UserHeaderFifthClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        UserHeaderAdapter.onFifthHeaderClick(adapter, v);
    }
}
