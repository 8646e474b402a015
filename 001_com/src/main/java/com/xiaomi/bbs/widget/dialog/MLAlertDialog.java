package com.xiaomi.bbs.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog: the platform alert, built through its Builder (message, item list,
 * positive and negative buttons).
 */
public class MLAlertDialog extends AlertDialog {

    protected MLAlertDialog(Context context) {
        super(context);
    }

    /**
     * Adds nothing to the platform Builder, so create() gives a plain AlertDialog, not an
     * MLAlertDialog.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
