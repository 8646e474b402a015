/*
 * Dialog in which a moderator types the reason for deleting a topic. onCreateView inflates a
 * borderless, untitled layout and sends clicks on both buttons to one listener. Confirm closes the
 * dialog and passes the typed text to the registered IInputReasonListener; close only dismisses.
 * The nested builder creates one fragment per builder.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.xiaomi.bbs.plugin.admin.user.R;

/**
 * 删除话题操作时用于填写reason参数的dialog
 */
public class DelConfirmDialogFragment extends DialogFragment  {
    private EditText mReason;
    private static final int REASON_LIMIT_MIN = 4;

    /**
     * Set this with setInputReasonListener before the user can press confirm, because
     * doDeleteThreadSubmit calls it without a null check.
     */
    private IInputReasonListener mListener;

    public void setInputReasonListener(IInputReasonListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent so that only the
        // layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.fragment_del_confirm_dialog, container);

        ImageView closeBtn = (ImageView) view.findViewById(R.id.del_confirm_submit_close);
        Button confirmBtn = (Button) view.findViewById(R.id.del_confirm_dialog_confirm);
        mReason = (EditText) view.findViewById(R.id.del_confirm_dialog_reason);

        closeBtn.setOnClickListener(mClickListener);
        confirmBtn.setOnClickListener(mClickListener);

        return view;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.del_confirm_dialog_confirm:
                    // The EditText keeps its text after dismiss, so the reason can still be read
                    // after the dialog closes.
                    dismiss();
                    doDeleteThreadSubmit();
                    break;
                case R.id.del_confirm_submit_close:
                    dismiss();
                    break;
            }
        }
    };

    protected void doDeleteThreadSubmit() {
        String reason = mReason.getText().toString();
        // The raw text is passed on, possibly empty; no length check happens here.
        mListener.onInputData(reason);
    }

    public static final class DelConfirmDialogFragmentBuilder {
        private boolean mCreated;
        /**
         * Each builder returns one fragment; a second call to create on the same builder throws
         * IllegalStateException.
         */
        public DelConfirmDialogFragment create() {
            if (mCreated) {
                throw new IllegalStateException("dialog has been created");
            }
            mCreated = true;
            DelConfirmDialogFragment fragment = new DelConfirmDialogFragment();
            return fragment;
        }
    }

    public interface IInputReasonListener {
        public void onInputData(String data);
    }
}
