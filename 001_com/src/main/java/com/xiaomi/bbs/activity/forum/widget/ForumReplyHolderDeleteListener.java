/*
 * Click listener holding a context captured at creation. Each click passes that context and the
 * clicked view to the static ForumReplyHolderView.deleteReply, with create as the sole factory.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.view.View;

final class ForumReplyHolderDeleteListener implements View.OnClickListener {
    private final Context context;

    private ForumReplyHolderDeleteListener(Context context) {
        this.context = context;
    }

    public static View.OnClickListener create(Context context) {
        return new ForumReplyHolderDeleteListener(context);
    }

    @Override
    public void onClick(View view) {
        ForumReplyHolderView.deleteReply(context, view);
    }
}
