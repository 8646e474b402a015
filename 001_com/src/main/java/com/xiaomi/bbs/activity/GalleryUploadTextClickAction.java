/*
 * Click listener capturing a GalleryUploadActivity and a TextView; each click passes the activity,
 * that TextView and the clicked view to GalleryUploadActivity.access$8800.
 */
package com.xiaomi.bbs.activity;

import android.view.View;
import android.widget.TextView;

final class GalleryUploadTextClickAction implements View.OnClickListener {

    private final GalleryUploadActivity activity;
    /**
     * The TextView is fixed at creation and need not be the clicked view, which is why both are
     * forwarded.
     */
    private final TextView textView;

    private GalleryUploadTextClickAction(GalleryUploadActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public static View.OnClickListener create(GalleryUploadActivity activity, TextView textView) {
        return new GalleryUploadTextClickAction(activity, textView);
    }

    @Override
    public void onClick(View view) {
        GalleryUploadActivity.access$8800(activity, textView, view);
    }
}
