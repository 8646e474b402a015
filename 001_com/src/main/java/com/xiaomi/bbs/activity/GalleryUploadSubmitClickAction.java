package com.xiaomi.bbs.activity;

import android.view.View;

  /**
   * Click handler for one upload activity; uploads the picked image, as the upload button does.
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
        activity.uploadImage(activity.imageFile);
    }
}
