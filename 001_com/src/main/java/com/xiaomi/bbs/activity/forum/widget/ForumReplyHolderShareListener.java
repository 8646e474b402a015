package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.view.View;

import com.xiaomi.bbs.activity.ForumViewerActivity;

/**
 * Click handler that shares the thread of the forum viewer held as the stored context, as the
 * bar's share button does.
 */
final class ForumReplyHolderShareListener implements View.OnClickListener {
    private final Context context;

    private ForumReplyHolderShareListener(Context context) {
        this.context = context;
    }

    public static View.OnClickListener create(Context context) {
        return new ForumReplyHolderShareListener(context);
    }

    @Override
    public void onClick(View view) {
        if (context instanceof ForumViewerActivity) {
            ((ForumViewerActivity) context).onShareClick(true);
        }
    }
}
