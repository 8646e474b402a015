package com.xiaomi.bbs.activity.forum.row;

import android.content.DialogInterface;

/**
 * Confirm button listener of the attachment row's mobile-data dialog: it closes the dialog and
 * starts the download.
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
        dialog.dismiss();
        this.row.downloadAttachment();
    }
}
