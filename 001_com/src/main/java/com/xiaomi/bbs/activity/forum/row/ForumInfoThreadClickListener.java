/*
 * Follows a forum when tapped. create stores the row and the thread info, and onClick reads
 * getForumId from that info at tap time, not at creation, and then calls followForum.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

final class ForumInfoThreadClickListener implements View.OnClickListener {

    private final ForumInfoRow row;
    private final BbsThreadDetailInfo info;

    private ForumInfoThreadClickListener(ForumInfoRow row, BbsThreadDetailInfo info) {
        this.row = row;
        this.info = info;
    }

    public static View.OnClickListener create(ForumInfoRow row, BbsThreadDetailInfo info){
        return new ForumInfoThreadClickListener(row, info);
    }

    @Override
    public void onClick(View view) {
        this.row.followForum(this.info.getForumId());
    }
}
