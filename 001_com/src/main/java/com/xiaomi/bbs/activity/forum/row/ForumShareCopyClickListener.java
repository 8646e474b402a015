/*
 * Click handler that passes the clicked view and the share-buttons row it was built with to
 * ForumShareButtonsRow.access$6700, which is a different method from the one the plain share
 * listener calls.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

final class ForumShareCopyClickListener implements View.OnClickListener {
    private final ForumShareButtonsRow row;

    private ForumShareCopyClickListener(ForumShareButtonsRow row) {
        this.row = row;
    }

    public static View.OnClickListener create(ForumShareButtonsRow row) {
        return new ForumShareCopyClickListener(row);
    }

    @Override public void onClick(View v) {
        ForumShareButtonsRow.access$6700(row, v);
    }
}
