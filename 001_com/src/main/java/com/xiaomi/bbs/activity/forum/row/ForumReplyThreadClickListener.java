package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Click listener that captures thread info and a string, both fixed at creation, together with the
 * reply row.
 */
final class ForumReplyThreadClickListener implements View.OnClickListener {

    private final ForumReplyRow row;
    private final BbsThreadDetailInfo info;
    private final String text;

    private ForumReplyThreadClickListener(ForumReplyRow row, BbsThreadDetailInfo info, String text){
        this.row = row;
        this.info = info;
        this.text = text;
    }

    public static View.OnClickListener create(ForumReplyRow row, BbsThreadDetailInfo info, String text){
        return new ForumReplyThreadClickListener(row, info, text);
    }
    @Override
    public void onClick(View view) {
        // Arguments go in the order row, info, text, view.
        ForumReplyRow.access$9100(this.row, this.info, this.text, view);
    }
}
