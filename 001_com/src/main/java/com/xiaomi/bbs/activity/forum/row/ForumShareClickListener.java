/*
 * Click handler that passes the clicked view and the share-buttons row it was built with to
 * ForumShareButtonsRow.access$5800. It keeps no other state.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

final class ForumShareClickListener implements View.OnClickListener {
    private final ForumShareButtonsRow row;

    private ForumShareClickListener(ForumShareButtonsRow row) {
        this.row = row;
    }

    public static View.OnClickListener create(ForumShareButtonsRow row) {
        return new ForumShareClickListener(row);
    }

    @Override public void onClick(View v) {
        ForumShareButtonsRow.access$5800(row, v);
    }
}
