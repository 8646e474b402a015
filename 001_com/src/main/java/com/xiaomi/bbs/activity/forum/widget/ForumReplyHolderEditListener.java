package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.view.View;

import com.xiaomi.bbs.activity.ForumViewerActivity;

/**
 * Click handler that opens the reply editor of the forum viewer held as the stored context, as the
 * bar's reply hint does.
 */
final class ForumReplyHolderEditListener implements View.OnClickListener {
    private final Context context;

    private ForumReplyHolderEditListener(Context context) {
        this.context = context;
    }

    public static View.OnClickListener create(Context context) {
        return new ForumReplyHolderEditListener(context);
    }

    @Override
    public void onClick(View view) {
        if (context instanceof ForumViewerActivity) {
            ((ForumViewerActivity) context).toReply();
        }
    }
}
