package com.xiaomi.bbs.activity;

import android.view.View;

  /**
   * Click handler for one upload activity, forwarding the clicked view to a separate hook.
   */
  final class GalleryUploadSubmitClickAction implements View.OnClickListener {

    private final GalleryUploadActivity activity;

    private GalleryUploadSubmitClickAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GalleryUploadActivity activity) {
        return new GalleryUploadSubmitClickAction(activity);
    }

    @Override
    public void onClick(View view) {
        GalleryUploadActivity.access$8200(activity, view);
    }
}
