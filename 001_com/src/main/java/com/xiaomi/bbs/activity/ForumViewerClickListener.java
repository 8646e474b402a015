/*
 * Adapts a ForumViewerActivity into a View.OnClickListener that passes every click, with the
 * clicked view, on to the activity's onViewClick method.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class ForumViewerClickListener implements View.OnClickListener {
    private final ForumViewerActivity activity;

    private ForumViewerClickListener(ForumViewerActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ForumViewerActivity activity) {
        return new ForumViewerClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onViewClick(v);
    }
}
