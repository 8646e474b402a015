/*
 * Builds a dialog from values kept in the fragment's arguments. The nested builder writes type,
 * title, message and cancelable into a Bundle, create attaches that Bundle to a new fragment, and
 * onCreateDialog reads it back to make either a progress dialog or an alert. The positive button's
 * text and listener are held in fields set by setPositiveButton, not in the arguments, so they
 * must be set before the dialog is built.
 */
package com.xiaomi.passport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/** A dialog of the account screens, kept by the fragment manager: type 1 an alert, 2 a progress. */
public class SimpleDialogFragment extends DialogFragment {
    private int mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;

    /** Builds the dialog of the type (1 an alert, 2 a progress) with its message. */
    public static class AlertDialogFragmentBuilder {
        private final Bundle mArgs = new Bundle();

        public AlertDialogFragmentBuilder(int type) {
            mArgs.putInt("type", type);
        }

        public AlertDialogFragmentBuilder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(String message) {
            mArgs.putString("message", message);
            return this;
        }

        public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
            mArgs.putBoolean("cancelable", cancelable);
            return this;
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(mArgs);
            // When setCancelable was never called, the missing key reads as true, so the dialog
            // can be cancelled by default.
            fragment.setCancelable(mArgs.getBoolean("cancelable", true));
            return fragment;
        }
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveText = textId;
        mPositiveListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any other type, including a missing key that reads as 0, falls through to the alert.
        if (getArguments().getInt("type") == 2) {
            ProgressDialog progress = new ProgressDialog(getActivity());
            // A progress dialog uses only the message; a title set on the builder is ignored here.
            progress.setMessage(getArguments().getString("message"));
            return progress;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"));
        // Zero is the field's default, meaning setPositiveButton was not called, so the alert then
        // has no button.
        if (mPositiveText != 0) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        return builder.create();
    }
}
