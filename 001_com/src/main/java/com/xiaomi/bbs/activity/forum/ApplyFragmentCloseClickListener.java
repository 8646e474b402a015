package com.xiaomi.bbs.activity.forum;

import android.view.View;

/**
 * Click listener of the apply form's close button: hands the click to the fragment's close handler.
 */
final class ApplyFragmentCloseClickListener implements View.OnClickListener {
    private final ForumActivityApplyFragment fragment;

    /**
     * Private, so create is the only way to make one.
     */
    private ApplyFragmentCloseClickListener(ForumActivityApplyFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ForumActivityApplyFragment fragment) {
        return new ApplyFragmentCloseClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The fragment's static handler gets both the fragment and the clicked view.
        ForumActivityApplyFragment.onCloseClicked(this.fragment, view);
    }
}
