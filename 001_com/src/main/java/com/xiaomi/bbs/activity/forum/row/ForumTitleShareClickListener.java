package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Share click on the title row; it holds only the thread info passed at creation.
 */
final class ForumTitleShareClickListener implements View.OnClickListener {
    private final BbsThreadDetailInfo info;

    private ForumTitleShareClickListener(BbsThreadDetailInfo info) {
        this.info = info;
    }

    public static View.OnClickListener create(BbsThreadDetailInfo info) {
        return new ForumTitleShareClickListener(info);
    }

    @Override public void onClick(View v) {
        ForumTitleRow.access$6900(info, v);
    }
}
