/*
 * Adapts a GalleryActivityActivity into a View.OnClickListener that passes every click, with the
 * clicked view, on to the activity's onViewClick method.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener {
    private final GalleryActivityActivity activity;

    private GalleryClickListener(GalleryActivityActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GalleryActivityActivity activity) {
        return new GalleryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onViewClick(v);
    }
}
