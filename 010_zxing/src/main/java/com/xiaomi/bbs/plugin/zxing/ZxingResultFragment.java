/*
 * Dialog that shows a scanned text with one action button. It reads its input only from the
 * arguments bundle that ZxingResultFragmentBuilder.create fills, and onCreateView throws if there
 * are none. For a link the button opens it with an ACTION_VIEW intent, otherwise it copies the
 * text to the clipboard and shows a toast; the action and the close view both dismiss the dialog.
 */
package com.xiaomi.bbs.plugin.zxing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.bbs.util.ToastUtil;

public class ZxingResultFragment extends DialogFragment {

    /**
     * Bundle keys shared by the builder, which writes them, and onCreateView, which reads them.
     */
    private static final String ARGUMENT_ISURL = "zxing_argument_isurl";
    private static final String ARGUMENT_RESULT = "zxing_argument_result";

    private boolean isurl;
    private String result;
    private Context context;


    public ZxingResultFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The dialog exists before onCreateView, and its title feature has to be removed before
        // its content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("no argument");
        }
        context = getActivity();
        isurl = arguments.getBoolean(ARGUMENT_ISURL, false);
        // A missing result becomes "", which leaves the content empty and copies an empty text.
        result = arguments.getString(ARGUMENT_RESULT,"");

        View v = inflater.inflate(R.layout.zxing_result_dialog, container);
        setupContent(v);
        return v;
    }

    private void setupContent(View v) {
        TextView mainTitle = (TextView) v.findViewById(R.id.zxing_result_dialog_main_title);
        TextView content = (TextView) v.findViewById(R.id.zxing_result_dialog_content);
        Button positive = (Button) v.findViewById(R.id.zxing_result_dialog_confirm);
        View close = v.findViewById(R.id.zxing_result_close);

        // isurl picks both the title and the button label, so they always agree with what
        // clickAction does.
        mainTitle.setText(isurl ? "是否打开该链接" : "文本");
        content.setText(result);
        positive.setText(isurl ? "在浏览器中打开" : "复制内容");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    private void clickAction() {
        if(isurl){
            if (result.startsWith("http://") || result.startsWith("https://")) {
                Uri uri = Uri.parse(result);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } else {
                Uri uri = Uri.parse("http://" + result);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        } else {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("content", result);
            cm.setPrimaryClip(clipData);

            // The toast only follows the copy branch; opening a link shows none.
            ToastUtil.show("已复制到剪贴板");
        }
        // Both branches dismiss the dialog after acting.
        dismiss();
    }

    public static final class ZxingResultFragmentBuilder {
        private boolean isurl;
        private String result;
        /**
         * Makes each builder single-use: a second create throws, even after calling the setters
         * again.
         */
        private boolean mCreated;

        public ZxingResultFragmentBuilder setIsurl(boolean isurl) {
            this.isurl = isurl;
            return this;
        }

        public ZxingResultFragmentBuilder setResult(String result){
            this.result = result;
            return this;
        }

        public ZxingResultFragment create() {
            if (mCreated)
                throw new IllegalStateException("dialog has been created");

            mCreated = true;

            ZxingResultFragment f = new ZxingResultFragment();
            Bundle args = new Bundle();
            args.putBoolean(ARGUMENT_ISURL, isurl);
            args.putString(ARGUMENT_RESULT, result);
            // Passing the values as arguments lets a fragment recreated from saved state read them
            // again in onCreateView.
            f.setArguments(args);
            return f;
        }
    }

}
