package com.xiaomi.bbs.activity.sign;

import android.view.View;

import com.xiaomi.bbs.widget.dialog.SimpleDialog;

/**
 * Click listener bound to one dialog; every click dismisses that dialog.
 */
final class DialogClickListener implements View.OnClickListener {
    private final SimpleDialog dialog;

    private DialogClickListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SimpleDialog dialog) {
        return new DialogClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        // The dialog is the one captured at creation, not one looked up from the clicked view.
        dialog.dismiss();
    }
}
