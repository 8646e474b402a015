package com.xiaomi.bbs.activity.photoPicker;

import android.view.View;

/**
 * Sends clicks to the fragment's openPreview, holding the fragment only through this listener.
 */
final class PhotoPickerGridClickListener implements View.OnClickListener {
    private final PhotoPickerGridFragment fragment;

    private PhotoPickerGridClickListener(PhotoPickerGridFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PhotoPickerGridFragment fragment) {
        return new PhotoPickerGridClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openPreview(v);
    }
}
