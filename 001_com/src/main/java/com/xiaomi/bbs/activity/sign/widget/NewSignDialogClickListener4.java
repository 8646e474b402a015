package com.xiaomi.bbs.activity.sign.widget;

import android.view.View;

/**
 * Forwards clicks to the static NewSignDialog.onMemberCenterClick with the dialog it was created for.
 */
final class NewSignDialogClickListener4 implements View.OnClickListener {
    private final NewSignDialog dialog;

    private NewSignDialogClickListener4(NewSignDialog newSignDialog) {
        this.dialog = newSignDialog;
    }

    /**
     * Each call returns a new listener bound to the given dialog.
     */
    public static View.OnClickListener create(NewSignDialog newSignDialog) {
        return new NewSignDialogClickListener4(
                newSignDialog);
    }

    @Override
    public void onClick(View view) {
        NewSignDialog.onMemberCenterClick(this.dialog, view);
    }
}
