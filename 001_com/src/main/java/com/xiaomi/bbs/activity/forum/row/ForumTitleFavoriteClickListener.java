package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Click on the title row's author: opens the author's profile, as the row's avatar and name do. It
 * holds only the thread info passed at creation.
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
        UIHelper.gotoUserInfoActivity(v.getContext(), info.getAuthorid(), info.getAuthor());
    }
}
