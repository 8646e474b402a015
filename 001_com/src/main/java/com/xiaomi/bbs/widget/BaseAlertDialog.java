/*
 * Builds its whole layout in code in the constructor: a vertical column of title, message, a frame
 * for a custom view and a right-aligned row of buttons. Every part but the frame stays hidden
 * until its setter fills it. The setters only change text, visibility and listeners.
 */
package com.xiaomi.bbs.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain alert: a title, a message or a custom view, and up to two buttons. A button runs its
 * listener, if any, and then closes the dialog.
 */
public class BaseAlertDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final FrameLayout mCustom;
    private final Button mPositive;
    private final Button mNegative;

    public BaseAlertDialog(Context context) {
        super(context);
        // Has to come before setContentView; with the window's own title bar gone, titles go to
        // mTitle instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dip to pixels: on a density of 2 the padding is 32 px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setVisibility(View.GONE);
        mMessage = new TextView(context);
        mMessage.setVisibility(View.GONE);
        mCustom = new FrameLayout(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mNegative = new Button(context);
        mNegative.setVisibility(View.GONE);
        mPositive = new Button(context);
        mPositive.setVisibility(View.GONE);
        // Negative goes in first, so with the row's end gravity it sits to the left of the
        // positive button.
        buttons.addView(mNegative);
        buttons.addView(mPositive);
        root.addView(mTitle);
        root.addView(mMessage);
        root.addView(mCustom);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through the CharSequence overload, so both forms show the
        // title view.
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setView(View view) {
        // Replaces any earlier custom view instead of stacking them.
        mCustom.removeAllViews();
        mCustom.addView(view);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(mPositive, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(mNegative, textId, listener);
    }

    private void setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the dialog closes whether or not a listener was
                // given.
                dismiss();
            }
        });
    }
}
