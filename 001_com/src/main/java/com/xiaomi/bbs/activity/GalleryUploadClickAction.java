/*
 * Click listener holding one GalleryUploadActivity; each click passes the activity and the clicked
 * view to GalleryUploadActivity.access$9000 without other work.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class GalleryUploadClickAction implements View.OnClickListener {

    private final GalleryUploadActivity activity;

    private GalleryUploadClickAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GalleryUploadActivity activity) {
        return new GalleryUploadClickAction(activity);
    }

    @Override
    public void onClick(View view) {
        GalleryUploadActivity.access$9000(activity, view);
    }
}
