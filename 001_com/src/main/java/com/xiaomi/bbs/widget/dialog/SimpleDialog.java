package com.xiaomi.bbs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.bbs.R;

/**
 * A dialog without frame or title whose content the caller sets, placed at the given gravity
 * (e.g. centred, or at the bottom) and as wide as its content needs.
 */
public class SimpleDialog extends Dialog {

    public SimpleDialog(Context context, int gravity) {
        super(context, R.style.BbsBaseDialog_TransparentBackground);
        Window window = getWindow();
        // When the window is null, the dialog keeps the theme's own size and placement.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = gravity;
            // Wrapping both ways lets the gravity decide where the content sits, instead of a
            // full-screen window.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // A tap outside the content dismisses the dialog.
        setCanceledOnTouchOutside(true);
    }
}
