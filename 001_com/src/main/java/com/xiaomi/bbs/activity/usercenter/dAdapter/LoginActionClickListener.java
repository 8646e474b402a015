/*
 * Click handler tied to one UserCenterLoginAdapter; each click passes the clicked view to that
 * adapter's doLoginAction, so create builds a separate instance per adapter.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.view.View;

final class LoginActionClickListener implements View.OnClickListener {
    private final UserCenterLoginAdapter adapter;

    private LoginActionClickListener(UserCenterLoginAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(UserCenterLoginAdapter adapter) {
        return new LoginActionClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.doLoginAction(v);
    }
}
