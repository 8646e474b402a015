/*
 * Stateless click handler shared as one instance across views; every click is forwarded, with the
 * clicked view, to UserCenterInfoAdapter.handleInfoClick.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.view.View;

final class InfoClickListener implements View.OnClickListener {
    private static final InfoClickListener INSTANCE = new InfoClickListener();

    private InfoClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        UserCenterInfoAdapter.handleInfoClick(v);
    }
}
