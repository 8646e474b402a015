package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener of an image table cell: it opens the photo viewer at the cell's image.
 */
final class ForumImageTableClickListener implements View.OnClickListener {

    private final ForumImageTableRow row;

    private ForumImageTableClickListener(ForumImageTableRow row){
        this.row = row;
    }

    public static View.OnClickListener create(ForumImageTableRow row){
        return new ForumImageTableClickListener(row);
    }

    @Override
    public void onClick(View view) {
        int index = this.row.imageUrls.indexOf(view.getTag());
        if (index != -1) {
            this.row.openPhotoViewer(index);
        }
    }
}
