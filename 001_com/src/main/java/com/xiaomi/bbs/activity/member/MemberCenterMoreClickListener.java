/*
 * Click listener that routes each click, with the clicked view and the fragment captured by
 * create, to MemberCenterFragment.access$7800.
 */
package com.xiaomi.bbs.activity.member;

import android.view.View;

final class MemberCenterMoreClickListener implements android.view.View.OnClickListener {

    private final MemberCenterFragment fragment;

    private MemberCenterMoreClickListener(MemberCenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * No sharing between calls; every call makes its own listener.
     */
    public static android.view.View.OnClickListener create(MemberCenterFragment fragment) {
        return new MemberCenterMoreClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MemberCenterFragment.access$7800(fragment, v);
    }
}
