/*
 * Click listener whose only job is to hand the clicked view and its bound MemberCenterFragment to
 * MemberCenterFragment.access$7500.
 */
package com.xiaomi.bbs.activity.member;

import android.view.View;

final class MemberCenterItemClickListener implements android.view.View.OnClickListener {

    private final MemberCenterFragment fragment;

    private MemberCenterItemClickListener(MemberCenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A new listener is made per call, holding the given fragment.
     */
    public static android.view.View.OnClickListener create(MemberCenterFragment fragment) {
        return new MemberCenterItemClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        MemberCenterFragment.access$7500(fragment, v);
    }
}
