/*
 * Click listener holding a context captured at creation. Each click passes that context and the
 * clicked view to the static ForumReplyHolderView.showActionProcess. It is built only through
 * create.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.view.View;

final class ForumReplyHolderClickListener implements View.OnClickListener {
    private final Context context;

    private ForumReplyHolderClickListener(Context context) {
        this.context = context;
    }

    public static View.OnClickListener create(Context context) {
        return new ForumReplyHolderClickListener(context);
    }

    @Override
    public void onClick(View view) {
        ForumReplyHolderView.showActionProcess(context, view);
    }
}
