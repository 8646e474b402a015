package com.xiaomi.payment.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that stands still while its request runs: startProgress disables it and adds an
 * ellipsis to its text, stopProgress gives back its text and its earlier enabled state.
 */
public class ProgressButton extends Button {

    private CharSequence mIdleText;
    private boolean mIdleEnabled;
    private boolean mInProgress;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        // A second start would save the ellipsis text and the disabled state as the idle ones.
        if (mInProgress) {
            return;
        }
        mInProgress = true;
        mIdleText = getText();
        mIdleEnabled = isEnabled();
        setText(mIdleText + "\u2026");
        setEnabled(false);
    }

    public void stopProgress() {
        // Stopping without a start leaves text and enabled state untouched.
        if (!mInProgress) {
            return;
        }
        mInProgress = false;
        setText(mIdleText);
        setEnabled(mIdleEnabled);
    }
}
