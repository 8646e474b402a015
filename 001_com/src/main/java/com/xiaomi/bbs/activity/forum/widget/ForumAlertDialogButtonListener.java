package com.xiaomi.bbs.activity.forum.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click handler for a dialog button; the dialog's clickButton receives both the button's listener
 * and the clicked view, so the dialog decides how they are used.
 */
final class ForumAlertDialogButtonListener implements View.OnClickListener {
    private final ForumAlertDialog dialog;
    private final DialogInterface.OnClickListener listener;

    private ForumAlertDialogButtonListener(ForumAlertDialog dialog,
                                           DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    public static View.OnClickListener create(ForumAlertDialog dialog,
                                              DialogInterface.OnClickListener listener) {
        return new ForumAlertDialogButtonListener(dialog, listener);
    }

    @Override
    public void onClick(View view) {
        dialog.clickButton(listener, view);
    }
}
