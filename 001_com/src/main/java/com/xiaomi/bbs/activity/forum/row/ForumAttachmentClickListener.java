/*
 * Binds a tap to openAttachment on the row captured by create and never reads the tapped view, so
 * the row alone decides what the tap leads to.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that opens, or downloads, the attachment row's attachment.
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
        this.row.openAttachment();
    }
}
