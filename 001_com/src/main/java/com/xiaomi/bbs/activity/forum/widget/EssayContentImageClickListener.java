/*
 * Click listener for one image in a content row. It keeps the image's position and the row's image
 * list, and is built only through create.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

import java.util.List;

final class EssayContentImageClickListener implements View.OnClickListener {
    private final EssayContentImageRow row;
    private final int index;
    private final List images;

    private EssayContentImageClickListener(EssayContentImageRow row, int index, List images) {
        this.row = row;
        this.index = index;
        this.images = images;
    }

    public static View.OnClickListener create(EssayContentImageRow row, int index, List images) {
        return new EssayContentImageClickListener(row, index, images);
    }

    @Override
    public void onClick(View view) {
        // The URLs are extracted from the list at click time, so the photo viewer opens at the
        // stored index over whatever the list holds then.
        row.openPhotoViewer(view.getContext(), index, row.extractImageUrls(images));
    }
}
