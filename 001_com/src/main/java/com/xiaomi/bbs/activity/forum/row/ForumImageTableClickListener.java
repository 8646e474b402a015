package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that forwards the clicked view to the image table row's handler.
 */
final class ForumImageTableClickListener implements View.OnClickListener {

    private final ForumImageTableRow row;

    private ForumImageTableClickListener(ForumImageTableRow row){
        this.row = row;
    }

    public static View.OnClickListener create(ForumImageTableRow row){
        return new ForumImageTableClickListener(row);
    }

    @Override
    public void onClick(View view) {
        ForumImageTableRow.access$7000(this.row, view);
    }
}
