/*
 * Wraps one GoldFragment as an RxJava Action0. create binds the fragment, and every call passes it
 * to the static GoldFragment.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class GoldLoadAction implements Action0 {
    private final GoldFragment fragment;

    private GoldLoadAction(GoldFragment goldFragment) {
        this.fragment = goldFragment;
    }

    public static Action0 create(GoldFragment goldFragment) {
        return new GoldLoadAction(goldFragment);
    }

    @Override
    public void call() {
        GoldFragment.performLoad(this.fragment);
    }
}
