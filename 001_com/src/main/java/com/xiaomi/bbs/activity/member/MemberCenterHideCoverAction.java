/*
 * RxJava Action0 that hides the cover of the MemberCenterFragment passed to create each time it is
 * called.
 */
package com.xiaomi.bbs.activity.member;

final class MemberCenterHideCoverAction implements rx.functions.Action0 {

    private final MemberCenterFragment fragment;

    private MemberCenterHideCoverAction(MemberCenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a separate action bound to that fragment.
     */
    public static rx.functions.Action0 create(MemberCenterFragment fragment) {
        return new MemberCenterHideCoverAction(fragment);
    }

    @Override
    public void call() {
        fragment.hideCover();
    }
}
