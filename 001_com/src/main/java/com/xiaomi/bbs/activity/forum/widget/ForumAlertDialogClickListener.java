package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

/**
 * Click handler that dismisses the dialog, as its own cancel view does.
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
        dialog.dismiss();
    }
}
