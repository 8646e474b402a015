package com.xiaomi.bbs.activity.forum.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click handler for the dialog's confirm button: hands BUTTON_POSITIVE to the button's listener, as
 * the dialog's own confirm view does.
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
        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
