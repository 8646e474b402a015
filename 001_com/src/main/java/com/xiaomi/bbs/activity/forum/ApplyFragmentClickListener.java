/*
 * Click listener that holds one fragment and passes each click, with the clicked view, to the
 * fragment's static onSubmitClicked handler. Instances come only from create.
 */
package com.xiaomi.bbs.activity.forum;

import android.view.View;

final class ApplyFragmentClickListener implements View.OnClickListener {
    private final ForumActivityApplyFragment fragment;

    private ApplyFragmentClickListener(ForumActivityApplyFragment forumActivityApplyFragment) {
        this.fragment = forumActivityApplyFragment;
    }

    public static View.OnClickListener create(ForumActivityApplyFragment forumActivityApplyFragment) {
        return new ApplyFragmentClickListener(forumActivityApplyFragment);
    }

    @Override
    public void onClick(View view) {
        ForumActivityApplyFragment.onSubmitClicked(this.fragment, view);
    }
}
