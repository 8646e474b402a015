/*
 * Dialog with a title, a message, a cancel view and a confirm view, all taken from one inflated
 * layout. Cancel always dismisses. Confirm does nothing until setConfirmOnClickListener is called;
 * after that it reports a BUTTON_POSITIVE click with this dialog and does not dismiss it, which is
 * left to the listener.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;

/**
 * A dialog with a title view, a message view, a confirm view
 * and a cancel view.
 */
public class ForumAlertDialog extends Dialog {

    private TextView  titleView;
    private TextView  messageView;
    private View      dividerView;
    private TextView  cancelView;
    private TextView  confirmView;

    public ForumAlertDialog(@NonNull Context context) {
        super(context, R.style.Widget_Dialog);
        initView(context);
    }

    private void initView(Context c) {
        final View v = LayoutInflater.from(c).inflate(R.layout.bbs_alert_dialog, null);
        // The content view must be set before the findViewById calls below, because Dialog
        // searches its content view for the ids.
        setContentView(v);

        titleView = (TextView) findViewById(com.xiaomi.passport.R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        dividerView = findViewById(R.id.divider);
        cancelView = (TextView) findViewById(R.id.cancel);
        confirmView = (TextView) findViewById(R.id.confirm);

        cancelView.setOnClickListener(view -> dismiss());
    }

    public void setConfirmOnClickListener(final DialogInterface.OnClickListener l) {
        // Each call replaces the previous confirm handler; only the latest listener is called.
        confirmView.setOnClickListener(view -> l.onClick(this, DialogInterface.BUTTON_POSITIVE));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setTitleGone(boolean gone) {
        if (gone) {
            titleView.setVisibility(View.GONE);
            // Hiding the title enlarges the message to 16sp; passing false restores neither
            // change, so the call only works one way.
            messageView.setTextSize(16f);
        }
    }

}
