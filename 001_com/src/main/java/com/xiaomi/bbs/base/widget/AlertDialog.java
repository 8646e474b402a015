/*
 * Builds a dialog anchored to the bottom of the screen at full width from the alert_dialog layout,
 * and exposes it through DialogInterface. The FrameLayout subclass holds an inner Dialog and the
 * views bound from that dialog's content. Each constructor inflates and binds everything in
 * initViews. The setters make the title, custom view and buttons visible and fill them, and show,
 * cancel and dismiss pass straight to the Dialog. Callers configure it through Builder, whose
 * setters reach the private setters and return the Builder for chaining, then call show or create.
 */
package com.xiaomi.bbs.base.widget;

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

    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private ViewGroup customViewContainer;
    private View buttonLayout;
    private Button positiveButton;
    private Button negativeButton;

    public AlertDialog(Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs once from every constructor, so every field is set before any setter or Builder call
     * can use it.
     */
    private void initViews() {
        dialog = new Dialog(getContext(), R.style.Dialog);
        // Must come before setContentView below, because Android accepts window features only
        // before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.alert_dialog, null);
        customViewContainer = (ViewGroup) UiUtil.findViewById(root, R.id.alert_dialog_layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AlertDialogStyle);
        // The dimension is resolved to pixels and truncated to int, then used as equal padding on
        // all four sides of the decor view.
        int padding = (int) getResources().getDimension(R.dimen.dialog_padding);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width spans the screen and height follows the content; the changed attributes only apply
        // once passed back through setAttributes.
        attributes.width = WindowManager.LayoutParams.FILL_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(root);
        titleView = UiUtil.findTextViewById(root, R.id.alert_title);
        messageView = UiUtil.findTextViewById(root, R.id.alert_message);
        buttonLayout = root.findViewById(R.id.alert_button_layout);
        negativeButton = (Button) UiUtil.findViewById(root, R.id.negative_button);
        positiveButton = (Button) UiUtil.findViewById(root, R.id.positive_button);
    }

    public AlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlertDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shows both the button row and the negative button, and labels it from a string resource id.
     * The tap only calls the listener and does not dismiss the dialog, so the listener must call
     * dismiss itself when needed. A null listener is stored as is and is only called when the
     * button is tapped.
     */
    public void setNegativeButton(int message, final DialogInterface.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(message);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                performNegativeClick(listener);
            }
        });
    }

    private void performNegativeClick(DialogInterface.OnClickListener listener) {
        // Passes this wrapper as the DialogInterface, so a listener that calls dismiss or cancel
        // reaches the inner Dialog.
        listener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Works like setNegativeButton for the positive slot; calling it again replaces the earlier
     * label and listener.
     */
    public void setPositiveButton(int message, final DialogInterface.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(message);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                performPositiveClick(listener);
            }
        });
    }

    private void performPositiveClick(DialogInterface.OnClickListener listener) {
        listener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
    }

    //设置标题
    private void setTitle(int title) {
        // Makes the title view visible whenever a title is set, even an empty one.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Unlike setTitle, this leaves the message view's visibility alone, so a message set after
     * setView stays hidden.
     */
    private void setMessage(int message) {
        messageView.setText(message);
    }

    private void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    //自定义View
    private void setView(View view) {
        // Views are appended, so calling this twice stacks both views inside the container.
        messageView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view);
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
     * Searches the dialog's content, which includes any view added through setView.
     */
    public View findById(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Creates the AlertDialog at once, so each setter acts on live views and create returns that
     * same instance. Using the Builder after create keeps changing the dialog already handed out.
     */
    public static class Builder {
        private AlertDialog alertDialog;

        public Builder(Context context) {
            alertDialog = new AlertDialog(context);
        }

        public Builder setTitle(int title) {
            alertDialog.setTitle(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            alertDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int message) {
            alertDialog.setMessage(message);
            return this;
        }

        /**
         * Takes a String and reaches the CharSequence overload of setMessage.
         */
        public Builder setMessage(String message) {
            alertDialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            alertDialog.setView(view);
            return this;
        }

        public Builder setNegativeButton(int message, DialogInterface.OnClickListener listener) {
            alertDialog.setNegativeButton(message, listener);
            return this;
        }

        public Builder setPositiveButton(int message, DialogInterface.OnClickListener listener) {
            alertDialog.setPositiveButton(message, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            // Cancel settings go on the inner Dialog, because this wrapper's cancel only forwards
            // to it.
            alertDialog.dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            alertDialog.dialog.setOnCancelListener(onCancelListener);
            return this;
        }

        public void show() {
            alertDialog.show();
        }

        public AlertDialog create() {
            return alertDialog;
        }
    }
}
