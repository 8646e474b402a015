package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.view.View;

/**
 * Click handler that shares the reply tied to the clicked view, using the stored context.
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
        ForumReplyHolderView.share(context, view);
    }
}
