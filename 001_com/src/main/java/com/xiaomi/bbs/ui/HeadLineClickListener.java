package com.xiaomi.bbs.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one TextView and passes it to the CmsHeadLine accessor method along with the clicked view.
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
        CmsHeadLine.access$5800(textView, view);
    }
}
