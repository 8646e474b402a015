/*
 * Implements a two-button confirmation dialog on top of BaseDialog. createView runs during the
 * base constructor: it inflates the layout, looks up the title, message and both button views, and
 * attaches their click handlers. customDialogLayoutParams stretches the window to full width, with
 * padding on the sides and bottom. Chained setters fill in the texts, turn on link handling for
 * the message, set the gravity and store the listeners. Each button first dismisses the dialog and
 * then calls its listener if one was set.
 */
package com.xiaomi.bbs.widget.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

public class BbsAlertDialog extends BaseDialog {

    private TextView tvTitle;

    private TextView tvMessage;

    /**
     * Left button in the layout, used for cancel; the right one is confirm.
     */
    private TextView tvNagativeButton;

    private TextView tvPositiveButton;

    /**
     * Both listeners are read at click time, so they can be set or replaced after the dialog is
     * shown.
     */
    private View.OnClickListener mCancelListener;

    private View.OnClickListener mConfirmListener;

    public BbsAlertDialog(Context context) {
        super(context);
    }

    public BbsAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public View createView() {
        // Runs inside the BaseDialog constructor, before this class's constructor body, so the
        // views exist before any setter is called.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bbs_alert_dialog_layout, null);
        initView(view);
        initListener();
        return view;
    }

    @Override
    protected void customDialogLayoutParams(WindowManager.LayoutParams params) {

        Window window = getWindow();
        // The same dimension pads the decor view on the left, right and bottom, so the full-width
        // window keeps a margin on those sides and none at the top.
        int side = getContext().getResources().getDimensionPixelOffset(R.dimen.dimenPx60);
        if(window != null){
            window.getDecorView().setPadding(side, 0, side, side);
        }
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvNagativeButton = (TextView) view.findViewById(R.id.tvLeft);
        tvPositiveButton = (TextView) view.findViewById(R.id.tvRight);
    }

    private void initListener() {
        tvNagativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is asked to close before the listener runs, and the listener receives
                // the clicked button view.
                BbsAlertDialog.this.dismiss();

                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
            }
        });

        tvPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BbsAlertDialog.this.dismiss();

                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }
            }
        });
    }

    /**
     * Makes the title visible on every call, even for a null or empty string.
     */
    public BbsAlertDialog setTitle(String title){
        if(tvTitle != null){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }else{
            tvTitle.setVisibility(View.GONE);
        }
        return this;
    }

    public BbsAlertDialog setMessage(CharSequence message){
        if(tvMessage != null){
            tvMessage.setText(message);
        }else{
            tvMessage.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * LinkMovementMethod makes clickable spans in a Spanned message respond to taps; call it when
     * the message contains links.
     */
    public BbsAlertDialog setMovementMethod(){
        if(tvMessage != null){
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public BbsAlertDialog setCancelableOnTouchOutside(boolean canceledOnTouchOutside) {
        // Delegates to Dialog but returns this so it fits in the setter chain.
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public BbsAlertDialog setCancelMessage(CharSequence message){
        if(tvNagativeButton != null){
            tvNagativeButton.setText(message);
        }else{
            tvNagativeButton.setVisibility(View.GONE);
        }
        return this;
    }

    public BbsAlertDialog setConfirmMessage(CharSequence message){
        if(tvPositiveButton != null){
            tvPositiveButton.setText(message);
        }else{
            tvPositiveButton.setVisibility(View.GONE);
        }
        return this;
    }

    public BbsAlertDialog setCancelListener(View.OnClickListener cancelListener){
        mCancelListener = cancelListener;
        return this;
    }

    public BbsAlertDialog setConfirmListener(View.OnClickListener confirmListener){
        mConfirmListener = confirmListener;
        return this;
    }

    public BbsAlertDialog setGravity(int gravity){
        // The window exists from construction, so gravity can be set before show.
        getWindow().setGravity(gravity);
        return this;
    }

}
