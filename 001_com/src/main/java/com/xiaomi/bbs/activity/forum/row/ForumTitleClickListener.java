/*
 * Captures one title row and one thread's info. A click calls that row's followUser with the
 * info's author id and passes the whole info as well; the clicked view itself is not used.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Click on the title row's follow button, following the thread info's author.
 */
final class ForumTitleClickListener implements View.OnClickListener {
    private final ForumTitleRow row;
    private final BbsThreadDetailInfo info;

    private ForumTitleClickListener(ForumTitleRow row, BbsThreadDetailInfo info) {
        this.row = row;
        this.info = info;
    }

    public static View.OnClickListener create(ForumTitleRow row, BbsThreadDetailInfo info) {
        return new ForumTitleClickListener(row, info);
    }

    @Override public void onClick(View v) {
        row.followUser(info.getAuthorid(), info);
    }
}
