/*
 * Builds its dialog from an arguments Bundle that SimpleDialogFragmentBuilder fills with the type,
 * title, message and cancelable flag. Button texts and listeners are set on the fragment itself
 * through setPositiveButton and setNegativeButton. onCreateDialog reads both when the dialog is
 * made, so set the buttons before the dialog is shown.
 */
package com.xiaomi.payment.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog fragment built by {@link SimpleDialogFragmentBuilder}: type 1 is an alert with a title,
 * a message and up to two buttons, type 2 a progress dialog showing the message.
 */
public class SimpleDialogFragment extends DialogFragment {

    public static final int TYPE_ALERT = 1;
    public static final int TYPE_PROGRESS = 2;

    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Button settings live only in these fields, not in the arguments, so a fragment that the
     * system recreates from its arguments has none of them.
     */
    private CharSequence mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    /**
     * 0 means no text resource was given.
     */
    private int mPositiveTextRes;
    private int mNegativeTextRes;
    private DialogInterface.OnClickListener mNegativeListener;

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        mPositiveTextRes = textRes;
        mPositiveListener = listener;
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        mNegativeTextRes = textRes;
        mNegativeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is null unless the builder or setArguments supplied the Bundle.
        Bundle args = getArguments();
        // Any type other than 2 builds an alert. The progress dialog ignores the title and the
        // buttons.
        if (args.getInt(ARG_TYPE) == TYPE_PROGRESS) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(args.getCharSequence(ARG_MESSAGE));
            dialog.setIndeterminate(true);
            return dialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE));
        // A String text wins over a resource id. With neither, the alert has no positive button.
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        } else if (mPositiveTextRes != 0) {
            builder.setPositiveButton(mPositiveTextRes, mPositiveListener);
        }
        // A null listener still gives a button, which just closes the dialog.
        if (mNegativeTextRes != 0) {
            builder.setNegativeButton(mNegativeTextRes, mNegativeListener);
        }
        return builder.create();
    }

    public static class SimpleDialogFragmentBuilder {
        private final Bundle mArgs = new Bundle();

        public SimpleDialogFragmentBuilder(int type) {
            mArgs.putInt(ARG_TYPE, type);
        }

        public SimpleDialogFragmentBuilder setTitle(CharSequence title) {
            mArgs.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogFragmentBuilder setMessage(CharSequence message) {
            mArgs.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogFragmentBuilder setCancelable(boolean cancelable) {
            mArgs.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(mArgs);
            // An unset flag counts as cancelable. false stops the back key and outside touches
            // from dismissing the dialog.
            fragment.setCancelable(mArgs.getBoolean(ARG_CANCELABLE, true));
            return fragment;
        }
    }
}
