/*
 * Turns one GoldFragment into an Android click listener. Each click passes the fragment and the
 * clicked view to the static GoldFragment.handleClick, so that method must tell the views apart.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

final class GoldClickListener implements View.OnClickListener {
    private final GoldFragment fragment;

    private GoldClickListener(GoldFragment goldFragment) {
        this.fragment = goldFragment;
    }

    public static View.OnClickListener create(GoldFragment goldFragment) {
        return new GoldClickListener(goldFragment);
    }

    @Override
    public void onClick(View view) {
        GoldFragment.handleClick(this.fragment, view);
    }
}
