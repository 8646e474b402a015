package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that passes the tap to the reply row's like handler.
 */
final class ForumReplyClickListener implements View.OnClickListener {

    private final ForumReplyRow row;

    private ForumReplyClickListener(ForumReplyRow row){
        this.row = row;
    }

    public static View.OnClickListener create(ForumReplyRow row){
        return new ForumReplyClickListener(row);
    }
    @Override
    public void onClick(View view) {
        this.row.likePost();
    }
}
