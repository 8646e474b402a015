/*
 * Dialog that asks for a reason before a thread is deleted: a title-less window with a transparent
 * background holds a close icon, a reason text field and a confirm button. Both buttons share one
 * click listener. Close only dismisses; confirm dismisses and then hands the entered text to the
 * registered IInputReasonListener. setInputReasonListener must be called before confirm can be
 * tapped, since doDeleteThreadSubmit calls the listener without a null check.
 */
package com.xiaomi.bbs.ui;

import android.app.Dialog;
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

import com.xiaomi.bbs.R;
import android.graphics.Color;

public class BbsDeleteThreadConfirmDialogFragment extends DialogFragment {

    private EditText reasonInput;
    private IInputReasonListener inputReasonListener;

    /**
     * Receives the reason text exactly as typed, which may be an empty string.
     */
    public interface IInputReasonListener {
        public void onInputData(String data);
    }

    public void setInputReasonListener(IInputReasonListener inputReasonListener) {
        this.inputReasonListener = inputReasonListener;
    }

    private static final int DEFAULT_STYLE = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Window features must be requested before content is attached to the dialog, so this
        // comes before the layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // 设置window属性
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(R.layout.fragment_bbs_delete_thread_confirm_dialog, container);
        ImageView close = (ImageView) root.findViewById(R.id.bbs_delete_thread_confirm_submit_close);
        Button confirm = (Button) root.findViewById(R.id.bbs_delete_thread_confirm_dialog_confirm);
        reasonInput = (EditText) root.findViewById(R.id.bbs_delete_thread_confirm_dialog_reason);
        close.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        return root;
    }

    /**
     * One listener serves both buttons, dispatching on the view id; clicks from any other id are
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bbs_delete_thread_confirm_submit_close:
                    dismiss();
                    break;
                case R.id.bbs_delete_thread_confirm_dialog_confirm:
                    // Dismissing first does not lose the text, because the field is still held in
                    // reasonInput when doDeleteThreadSubmit reads it.
                    dismiss();
                    doDeleteThreadSubmit();
                    break;
                default:
                    break;
            }
        }
    };

    protected void doDeleteThreadSubmit() {
        String reason = reasonInput.getText().toString();
        inputReasonListener.onInputData(reason);
    }



    /**
     * Creates the dialog; a builder can be used only once.
     */
    public static final class BbsDeleteThreadConfirmDialogFragmentBuilder {

        private boolean created;

        /**
         * A second call on the same builder throws IllegalStateException, so each dialog needs a
         * new builder.
         */
        public BbsDeleteThreadConfirmDialogFragment create() {
            if (created) {
                throw new IllegalStateException("dialog has been created");
            }
            created = true;
            return new BbsDeleteThreadConfirmDialogFragment();
        }
    }
}
