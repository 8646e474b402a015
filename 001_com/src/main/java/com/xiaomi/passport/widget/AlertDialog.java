/*
 * Subclasses the platform alert dialog and builds it through a builder that creates the one dialog
 * instance at the start. Each setter writes straight into that dialog, and create returns the same
 * instance, so calling create twice yields the same dialog. Button and message text given as
 * resource ids is resolved through the dialog's own context.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.content.DialogInterface;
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

        public Builder setMessage(int messageId) {
            // The resource id becomes text through the dialog's context, and the CharSequence
            // overload then does the work.
            return setMessage(mDialog.getContext().getString(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, textId, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, textId, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, textId, listener);
        }

        private Builder setButton(int which, int textId, DialogInterface.OnClickListener listener) {
            // The positive, negative and neutral setters all come here with the platform's BUTTON_
            // constants, after the text id has been resolved to a string.
            mDialog.setButton(which, mDialog.getContext().getString(textId), listener);
            return this;
        }

        public AlertDialog create() {
            return mDialog;
        }
    }
}
