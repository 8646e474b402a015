/*
 * Adapts a UserHeaderAdapter into a View.OnClickListener: create wraps the adapter, and every
 * click passes that adapter and the clicked view to UserHeaderAdapter.onFirstHeaderClick.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.view.View;

final class UserHeaderClickListener implements View.OnClickListener {
    private final UserHeaderAdapter adapter;

    private UserHeaderClickListener(UserHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(UserHeaderAdapter adapter) {
        return new UserHeaderClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        UserHeaderAdapter.onFirstHeaderClick(adapter, v);
    }
}
