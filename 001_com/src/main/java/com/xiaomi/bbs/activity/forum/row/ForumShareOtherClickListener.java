package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click handler for the "other" share option; it hands the tapped view to the share row.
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
        ForumShareButtonsRow.access$6900(row, v);
    }
}
