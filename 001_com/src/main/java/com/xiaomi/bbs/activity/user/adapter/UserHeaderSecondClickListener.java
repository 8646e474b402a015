/*
 * Turns a UserHeaderAdapter into a click listener: create stores the adapter in a new instance,
 * and each click forwards it with the clicked view to UserHeaderAdapter.onSecondHeaderClick.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.view.View;

final class UserHeaderSecondClickListener implements View.OnClickListener {
    private final UserHeaderAdapter adapter;

    private UserHeaderSecondClickListener(UserHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(UserHeaderAdapter headerAdapter) {
        return new UserHeaderSecondClickListener(headerAdapter);
    }

    @Override
    public void onClick(View v) {
        UserHeaderAdapter.onSecondHeaderClick(adapter, v);
    }
}
