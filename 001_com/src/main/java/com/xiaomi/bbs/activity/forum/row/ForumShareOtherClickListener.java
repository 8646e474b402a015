package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.ForumViewerActivity;

/**
 * Click handler for the "other" share option, the share row's More button; it opens the host
 * screen's share dialog.
 */
final class ForumShareOtherClickListener implements View.OnClickListener {
    private final ForumShareButtonsRow row;

    private ForumShareOtherClickListener(ForumShareButtonsRow row) {
        this.row = row;
    }

    public static View.OnClickListener create(ForumShareButtonsRow row) {
        return new ForumShareOtherClickListener(row);
    }

    @Override public void onClick(View v) {
        ((ForumViewerActivity) row.hostContext).onShareClick(true);
    }
}
