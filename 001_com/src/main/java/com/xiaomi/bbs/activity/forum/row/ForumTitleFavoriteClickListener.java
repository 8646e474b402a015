package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Favorite click on the title row; it holds only the thread info passed at creation.
 */
final class ForumTitleFavoriteClickListener implements View.OnClickListener {
    private final BbsThreadDetailInfo info;

    private ForumTitleFavoriteClickListener(BbsThreadDetailInfo info) {
        this.info = info;
    }

    public static View.OnClickListener create(BbsThreadDetailInfo info) {
        return new ForumTitleFavoriteClickListener(info);
    }

    @Override public void onClick(View v) {
        ForumTitleRow.access$6700(info, v);
    }
}
