/*
 * Opens a related thread when its row is clicked. The context and related-thread data are captured
 * at creation; the URL is read from that data only at click time and then handed to
 * ForumViewerActivity.onUrlClick.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.view.View;

import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.model.ForumRelateThreadData;

final class ForumThreadRelateClickListener implements View.OnClickListener {
    private final Context context;
    private final ForumRelateThreadData data;

    private ForumThreadRelateClickListener(Context context, ForumRelateThreadData data) {
        this.context = context;
        this.data = data;
    }

    public static View.OnClickListener create(Context context,
        ForumRelateThreadData data) {
        return new ForumThreadRelateClickListener(context, data);
    }

    @Override public void onClick(View v) {
        ForumViewerActivity.onUrlClick(context, data.getUrl());
    }
}
