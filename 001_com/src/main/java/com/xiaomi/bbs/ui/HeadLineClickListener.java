package com.xiaomi.bbs.ui;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.util.ToastUtil;

/**
 * Holds one TextView and shows its text in a toast, as CmsHeadLine's own headline listener does.
 */
final class HeadLineClickListener implements View.OnClickListener {
    private final TextView textView;

    private HeadLineClickListener(TextView textView) {
        this.textView = textView;
    }

    public static View.OnClickListener create(TextView textView) {
        return new HeadLineClickListener(textView);
    }

    @Override
    public void onClick(View view) {
        ToastUtil.show(textView.getText());
    }
}
