package com.xiaomi.passport.widget;

import android.content.Context;
import android.view.View;

/** The dialog of the account screens: the platform's alert dialog, built the usual way. */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new AlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            mDialog.setTitle(titleId);
            return this;
        }

        public Builder setView(View view) {
            mDialog.setView(view);
            return this;
        }

        public AlertDialog create() {
            return mDialog;
        }
    }
}
