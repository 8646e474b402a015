package com.xiaomi.bbs.activity.forum.row;

import android.content.DialogInterface;

/**
 * Dialog button listener that forwards the dialog and the pressed button index to the attachment
 * row.
 */
final class ForumAttachmentDialogListener implements DialogInterface.OnClickListener {

    private final ForumAttachmentRow row;

    private ForumAttachmentDialogListener(ForumAttachmentRow row){
        this.row = row;
    }

    public static DialogInterface.OnClickListener create(ForumAttachmentRow row){
        return new ForumAttachmentDialogListener(row);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which carries the button or item index the dialog reports, unchanged.
        ForumAttachmentRow.access$7500(this.row, dialog, which);
    }
}
