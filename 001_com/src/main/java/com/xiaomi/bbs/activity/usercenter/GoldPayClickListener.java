/*
 * Click listener bound to one GoldFragment. Unlike GoldClickListener, it calls the fragment's
 * instance method openMemberCenter directly and passes along the clicked view.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

final class GoldPayClickListener implements View.OnClickListener {
    private final GoldFragment fragment;

    private GoldPayClickListener(GoldFragment goldFragment) {
        this.fragment = goldFragment;
    }

    public static View.OnClickListener create(GoldFragment goldFragment) {
        return new GoldPayClickListener(goldFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openMemberCenter(view);
    }
}
