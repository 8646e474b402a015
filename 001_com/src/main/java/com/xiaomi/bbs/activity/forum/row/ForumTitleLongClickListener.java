package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Follows the thread info's author through the title row, as its follow button does. It is
 * registered as a plain click listener.
 */
final class ForumTitleLongClickListener implements View.OnClickListener {
    private final ForumTitleRow row;
    private final BbsThreadDetailInfo info;

    private ForumTitleLongClickListener(ForumTitleRow row, BbsThreadDetailInfo info) {
        this.row = row;
        this.info = info;
    }

    public static View.OnClickListener create(ForumTitleRow row, BbsThreadDetailInfo info) {
        return new ForumTitleLongClickListener(row, info);
    }

    @Override public void onClick(View v) {
        row.followUser(info.getAuthorid(), info);
    }
}
