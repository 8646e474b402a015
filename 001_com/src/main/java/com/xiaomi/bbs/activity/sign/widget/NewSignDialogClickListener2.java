package com.xiaomi.bbs.activity.sign.widget;

import android.view.View;

/**
 * Forwards clicks to the static NewSignDialog.onCheckClick with the dialog it was created for.
 */
final class NewSignDialogClickListener2 implements View.OnClickListener {
    private final NewSignDialog dialog;

    private NewSignDialogClickListener2(NewSignDialog newSignDialog) {
        this.dialog = newSignDialog;
    }

    /**
     * Each call returns a new listener bound to the given dialog.
     */
    public static View.OnClickListener create(NewSignDialog newSignDialog) {
        return new NewSignDialogClickListener2(
                newSignDialog);
    }

    @Override
    public void onClick(View view) {
        NewSignDialog.onCheckClick(this.dialog, view);
    }
}
