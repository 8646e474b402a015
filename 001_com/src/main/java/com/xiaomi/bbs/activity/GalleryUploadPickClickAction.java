package com.xiaomi.bbs.activity;

import android.view.View;

/**
 * Click handler bound to one upload activity; opens the image picker, as the picture's listener does.
 */
final class GalleryUploadPickClickAction implements View.OnClickListener {

    private final GalleryUploadActivity activity;

    private GalleryUploadPickClickAction(GalleryUploadActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GalleryUploadActivity activity) {
        return new GalleryUploadPickClickAction(activity);
    }


    @Override
    public void onClick(View view) {
        activity.pickImage();
    }
}
