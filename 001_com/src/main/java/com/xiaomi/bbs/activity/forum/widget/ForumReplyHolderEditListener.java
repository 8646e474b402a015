package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.view.View;

/**
 * Click handler that starts editing the reply tied to the clicked view, using the stored context.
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
        ForumReplyHolderView.editReply(context, view);
    }
}
