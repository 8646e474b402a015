/*
 * Forwards every click to MemberCenterFragment.access$7200, passing the fragment bound by create
 * along with the clicked view.
 */
package com.xiaomi.bbs.activity.member;

import android.view.View;

final class MemberCenterClickListener implements View.OnClickListener {

    private final MemberCenterFragment fragment;

    private MemberCenterClickListener(MemberCenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns a fresh instance on each call.
     */
    public static View.OnClickListener create(MemberCenterFragment fragment) {
        return new MemberCenterClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MemberCenterFragment.access$7200(fragment, v);
    }
}
