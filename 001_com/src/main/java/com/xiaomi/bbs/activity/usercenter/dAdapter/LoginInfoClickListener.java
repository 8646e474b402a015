/*
 * Click handler tied to one UserCenterLoginAdapter that forwards each click, with the clicked
 * view, to the adapter's navTo; create builds a fresh instance per adapter.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.view.View;

final class LoginInfoClickListener implements View.OnClickListener {
    private final UserCenterLoginAdapter adapter;

    private LoginInfoClickListener(UserCenterLoginAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(UserCenterLoginAdapter adapter) {
        return new LoginInfoClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.navTo(v);
    }
}
