package com.xiaomi.bbs.activity.sign.widget;

import android.view.View;

/**
 * Forwards clicks to the static NewSignDialog.onWelfareClick with the dialog it was created for.
 */
final class NewSignDialogClickListener3 implements View.OnClickListener {
    private final NewSignDialog dialog;

    private NewSignDialogClickListener3(NewSignDialog newSignDialog) {
        this.dialog = newSignDialog;
    }

    /**
     * Each call returns a new listener bound to the given dialog.
     */
    public static View.OnClickListener create(NewSignDialog newSignDialog) {
        return new NewSignDialogClickListener3(
                newSignDialog);
    }

    @Override
    public void onClick(View view) {
        NewSignDialog.onWelfareClick(this.dialog, view);
    }
}
