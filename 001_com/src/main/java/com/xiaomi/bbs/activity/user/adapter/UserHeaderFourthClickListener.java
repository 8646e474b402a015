/*
 * Turns a UserHeaderAdapter into a click listener: create stores the adapter in a new instance,
 * and each click forwards it with the clicked view to UserHeaderAdapter.onFourthHeaderClick.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.view.View;

final class UserHeaderFourthClickListener implements View.OnClickListener {
    private final UserHeaderAdapter adapter;

    private UserHeaderFourthClickListener(UserHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(UserHeaderAdapter headerAdapter) {
        return new UserHeaderFourthClickListener(headerAdapter);
    }

    @Override
    public void onClick(View v) {
        UserHeaderAdapter.onFourthHeaderClick(adapter, v);
    }
}
