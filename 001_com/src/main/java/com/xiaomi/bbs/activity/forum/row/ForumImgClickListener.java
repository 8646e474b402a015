/*
 * Opens the photo viewer for an image row. create captures the row and its ForumRowWrap, and each
 * tap passes that same wrap to openPhotoViewer, so the tapped view plays no part.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.ForumRowFactory;

final class ForumImgClickListener implements View.OnClickListener {

    private final ForumImgRow row;
    private final ForumRowFactory.ForumRowWrap wrap;

    private ForumImgClickListener(ForumImgRow row, ForumRowFactory.ForumRowWrap wrap){
        this.row = row;
        this.wrap = wrap;
    }

    public static View.OnClickListener create(ForumImgRow row, ForumRowFactory.ForumRowWrap wrap){
        return new ForumImgClickListener(row, wrap);
    }

    @Override
    public void onClick(View view) {
        this.row.openPhotoViewer(this.wrap);
    }
}
