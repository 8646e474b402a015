/*
 * Turns one MessageHomeFragment into an Android click listener. Each click forwards the fragment
 * and the clicked view to the static MessageHomeFragment.handleClick, which receives clicks from
 * whatever views share this listener.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

final class MessageHomeClickListener implements View.OnClickListener {
    private final MessageHomeFragment fragment;

    private MessageHomeClickListener(MessageHomeFragment messageHomeFragment) {
        this.fragment = messageHomeFragment;
    }

    public static View.OnClickListener create(MessageHomeFragment messageHomeFragment) {
        return new MessageHomeClickListener(messageHomeFragment);
    }

    @Override
    public void onClick(View view) {
        MessageHomeFragment.handleClick(this.fragment, view);
    }
}
