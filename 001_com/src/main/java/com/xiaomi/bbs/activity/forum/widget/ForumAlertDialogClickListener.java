package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

/**
 * Click handler that forwards the clicked view to the dialog's cancel handling.
 */
final class ForumAlertDialogClickListener implements View.OnClickListener {
    private final ForumAlertDialog dialog;

    private ForumAlertDialogClickListener(ForumAlertDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ForumAlertDialog dialog) {
        return new ForumAlertDialogClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.cancelDialog(view);
    }
}
