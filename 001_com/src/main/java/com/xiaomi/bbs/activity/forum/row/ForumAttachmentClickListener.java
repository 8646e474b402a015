package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that forwards the clicked view to the attachment row's handler.
 */
final class ForumAttachmentClickListener implements View.OnClickListener {

    private final ForumAttachmentRow row;

    private ForumAttachmentClickListener(ForumAttachmentRow row){
        this.row = row;
    }
    public static View.OnClickListener create(ForumAttachmentRow row){
        return new ForumAttachmentClickListener(row);
    }

    @Override
    public void onClick(View view) {
        ForumAttachmentRow.access$7200(this.row, view);
    }
}
