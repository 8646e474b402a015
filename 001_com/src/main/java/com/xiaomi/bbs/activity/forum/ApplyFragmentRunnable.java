package com.xiaomi.bbs.activity.forum;

/**
 * Runnable that, when run, calls the fragment's static handler that shows the keyboard on the
 * name field.
 */
final class ApplyFragmentRunnable implements Runnable {
    private final ForumActivityApplyFragment fragment;

    private ApplyFragmentRunnable(ForumActivityApplyFragment forumActivityApplyFragment) {
        this.fragment = forumActivityApplyFragment;
    }

    public static Runnable create(ForumActivityApplyFragment forumActivityApplyFragment) {
        return new ApplyFragmentRunnable(forumActivityApplyFragment);
    }

    @Override
    public void run() {
        ForumActivityApplyFragment.showNameSoftInput(this.fragment);
    }
}
