/*
 * Passes a tap on a reply to ForumReplyRow.access$9700. It sends the row, the Context and the
 * thread info captured by create, plus the view that was tapped.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.view.View;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

final class ForumReplyContextClickListener implements View.OnClickListener {

    private final ForumReplyRow row;
    /**
     * Stored by create rather than taken from the tapped view, so the Context given at creation is
     * the one that gets passed on.
     */
    private final Context context;
    private final BbsThreadDetailInfo info;

    private ForumReplyContextClickListener(ForumReplyRow row, Context context, BbsThreadDetailInfo info){
        this.row = row;
        this.context = context;
        this.info = info;
    }

    public static View.OnClickListener create(ForumReplyRow row, Context context, BbsThreadDetailInfo info){
        return new ForumReplyContextClickListener(row, context, info);
    }

    @Override
    public void onClick(View view) {
        ForumReplyRow.access$9700(this.row, this.context, this.info, view);
    }
}
