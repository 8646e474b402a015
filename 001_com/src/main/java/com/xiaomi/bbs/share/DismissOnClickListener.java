/*
 * Click listener that only closes the ShareDialog it was built for; create is the sole way to get
 * one, and ShareDialog attaches it to its cancel button.
 */
package com.xiaomi.bbs.share;

import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    private final ShareDialog dialog;

    private DismissOnClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ShareDialog dialog) {
        return new DismissOnClickListener(dialog);
    }

    @Override public void onClick(View view) {
        dialog.dismiss();
    }
}
