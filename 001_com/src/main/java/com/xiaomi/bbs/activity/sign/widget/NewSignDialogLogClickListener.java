/*
 * Turns a click into a call to NewSignDialog.onCouponClick, passing the dialog and AwLog fixed
 * when the listener was made, so one instance stays bound to a single dialog and log.
 */
package com.xiaomi.bbs.activity.sign.widget;

import android.view.View;

import com.xiaomi.bbs.model.AwLog;

/**
 * Forwards clicks to NewSignDialog.onCouponClick with the dialog and the AwLog captured when it
 * was created.
 */
final class NewSignDialogLogClickListener implements View.OnClickListener {
    private final NewSignDialog dialog;
    private final AwLog log;

    private NewSignDialogLogClickListener(NewSignDialog newSignDialog, AwLog awLog) {
        this.dialog = newSignDialog;
        this.log = awLog;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnClickListener create(NewSignDialog newSignDialog, AwLog awLog) {
        return new NewSignDialogLogClickListener(
                newSignDialog, awLog);
    }

    @Override
    public void onClick(View view) {
        NewSignDialog.onCouponClick(this.dialog, this.log, view);
    }
}
