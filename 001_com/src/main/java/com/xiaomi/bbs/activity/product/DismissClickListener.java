/*
 * Click listener that closes the SimpleDialog it was created with. The product page attaches one
 * to the close control of the exchange result dialog.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

import com.xiaomi.bbs.widget.dialog.SimpleDialog;

final class DismissClickListener implements View.OnClickListener {
    private final SimpleDialog dialog;

    private DismissClickListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SimpleDialog dialog) {
        return new DismissClickListener(dialog);
    }

    @Override
	public void onClick(View v) {
        dialog.dismiss();
    }
}
