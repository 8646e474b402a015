/*
 * Wraps a platform Dialog that sits full-width at the bottom of the screen. At construction it
 * inflates R.layout.alert_dialog once and caches the title, message, button-row and content views.
 * The FrameLayout itself is not placed into the dialog here. It only serves as the DialogInterface
 * handed to button listeners, while show, cancel and dismiss forward to the inner Dialog. Builder
 * creates one instance up front, and each Builder setter changes that instance at once, which is
 * the only route to the private title, message and view setters.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.UiUtil;

public class AlertDialog extends FrameLayout implements DialogInterface {
    /**
     * The window that is actually shown: show, cancel, dismiss and findById forward here, and
     * Builder reaches it directly for its cancel settings.
     */
    private Dialog dialog;

    private TextView titleView;
    private TextView messageView;
    private View buttonLayout;
    private Button negativeButton;
    private Button positiveButton;
    private ViewGroup contentLayout;

    public AlertDialog(Context context) {
        super(context);
        initDialog();
    }

    public AlertDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDialog();
    }

    public AlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog();
    }

    /**
     * Runs from every constructor, so each instance gets its own Dialog. The layout is inflated
     * with a null parent and becomes the dialog content, so the views below are looked up in that
     * inflated tree, not in this FrameLayout.
     */
    private void initDialog() {
        dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, null);
        contentLayout = (ViewGroup) UiUtil.findViewById(view, R.id.alert_dialog_layout);
        Window window = dialog.getWindow();
        // Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height make a full-width sheet at
        // the screen bottom, inset by dialog_padding on all four sides through the decor view.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AlertDialogStyle);
        int padding = (int) getResources().getDimension(R.dimen.dialog_padding);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);

        titleView = UiUtil.findTextViewById(view, R.id.alert_title);
        messageView = UiUtil.findTextViewById(view, R.id.alert_message);
        buttonLayout = view.findViewById(R.id.alert_button_layout);
        negativeButton = (Button) UiUtil.findViewById(view, R.id.negative_button);
        positiveButton = (Button) UiUtil.findViewById(view, R.id.positive_button);
    }

    /**
     * Shows the shared button row as well as this button, so a dialog with only one button still
     * shows the row; the listener is called with this wrapper and BUTTON_NEGATIVE and must be
     * non-null.
     */
    public void setNegativeButton(int resId, final DialogInterface.OnClickListener listener) {
        buttonLayout.setVisibility(VISIBLE);
        negativeButton.setVisibility(VISIBLE);
        negativeButton.setText(resId);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyNegativeClick(listener);
            }
        });
    }

    private void notifyNegativeClick(DialogInterface.OnClickListener listener) {
        listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
        buttonLayout.setVisibility(VISIBLE);
        positiveButton.setVisibility(VISIBLE);
        positiveButton.setText(resId);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPositiveClick(listener);
            }
        });
    }

    private void notifyPositiveClick(DialogInterface.OnClickListener listener) {
        listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Title setters make the title visible, but the message setters leave messageView visibility
     * as the layout defines it.
     */
    private void setTitle(int resId) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(resId);
    }

    private void setTitle(CharSequence title) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    private void setMessage(int resId) {
        messageView.setText(resId);
    }

    private void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Hides the message and reveals the container, then appends the view; a second call adds
     * another child instead of replacing the first.
     */
    private void setView(View view) {
        messageView.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        contentLayout.addView(view);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Searches the dialog's content, so ids from the alert layout and from any view passed to
     * setView are both found.
     */
    public View findById(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Each setter applies its change to the wrapped AlertDialog immediately and returns this;
     * create hands back that same object, so setter calls made after create still affect it.
     */
    public static class Builder {
        private AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(int resId) {
            dialog.setTitle(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int resId) {
            dialog.setMessage(resId);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            dialog.setNegativeButton(resId, listener);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            dialog.setPositiveButton(resId, listener);
            return this;
        }

        /**
         * Cancelable and cancel-listener settings go straight to the inner Dialog, because the
         * wrapper has no setters of its own for them.
         */
        public Builder setCancelable(boolean flag) {
            dialog.dialog.setCancelable(flag);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.dialog.setOnCancelListener(listener);
            return this;
        }

        public void show() {
            dialog.show();
        }

        public AlertDialog create() {
            return dialog;
        }
    }
}
