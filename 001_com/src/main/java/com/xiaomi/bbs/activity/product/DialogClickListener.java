/*
 * Wraps a SimpleDialog in a click listener that forwards each click, along with the clicked view,
 * to the fragment's static handleDialogDismiss method.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

import com.xiaomi.bbs.widget.dialog.SimpleDialog;

final class DialogClickListener implements View.OnClickListener {

    private final SimpleDialog dialog;

    private DialogClickListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SimpleDialog dialog) {
        return new DialogClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        ProductDetailFragment.handleDialogDismiss(dialog, v);
    }
}
