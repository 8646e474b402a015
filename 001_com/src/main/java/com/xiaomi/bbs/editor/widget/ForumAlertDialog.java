/*
 * A two-button alert dialog inflated from a layout, whose title, message, divider, cancel and
 * confirm views are looked up once in the constructor. Cancel only dismisses. Confirm does nothing
 * until setConfirmOnClickListener is called, and then reports the positive button to the given
 * listener. The text setters write straight into the cached views, so they work any time after
 * construction.
 */
package com.xiaomi.bbs.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;

public class ForumAlertDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private View dividerView;
    private TextView cancelView;
    private TextView confirmView;

    public ForumAlertDialog(@NonNull Context context) {
        // initViews runs inside the constructor, so the view fields are set before any public
        // setter can be called.
        super(context, R.style.Widget_Dialog);
        initViews(context);
    }

    private void initViews(Context context){
       setContentView(LayoutInflater.from(context).inflate(R.layout.bbs_alert_dialog,null));
        titleView = (TextView) findViewById(com.xiaomi.passport.R.id.title);
        messageView = (TextView)findViewById(R.id.message);
        dividerView = findViewById(R.id.divider);
        cancelView = (TextView)findViewById(R.id.cancel);
        confirmView = (TextView)findViewById(R.id.confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The confirm click does not dismiss the dialog; the listener must call dismiss itself if the
     * dialog should close. Calling this again replaces the earlier listener.
     */
    public void setConfirmOnClickListener(final DialogInterface.OnClickListener listener){
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog itself is passed along with BUTTON_POSITIVE, so a shared
                // DialogInterface listener can tell which button fired.
                listener.onClick(ForumAlertDialog.this,DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setMessage(String message){
        messageView.setText(message);
    }

    /**
     * Passing false does nothing: it neither shows the title again nor restores the text size.
     * When hidden, the message is set to 16, which setTextSize reads as sp.
     */
    public void setTitleGone(boolean isGone){
        if(isGone){
            titleView.setVisibility(View.GONE);
            messageView.setTextSize(16);
        }
    }
}
