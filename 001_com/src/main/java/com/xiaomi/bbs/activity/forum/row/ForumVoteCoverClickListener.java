/*
 * Click handler for an option's cover image. It keeps the cover URL it was created with and asks
 * the vote row to open the photo viewer starting at that image.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

final class ForumVoteCoverClickListener implements View.OnClickListener {
    private final ForumVoteRow row;
    private final String cover;

    private ForumVoteCoverClickListener(ForumVoteRow row, String cover) {
        this.row = row;
        this.cover = cover;
    }

    public static View.OnClickListener create(ForumVoteRow row, String cover) {
        return new ForumVoteCoverClickListener(row, cover);
    }

    @Override public void onClick(View view) {
        row.openPhotoViewer(cover);
    }
}
