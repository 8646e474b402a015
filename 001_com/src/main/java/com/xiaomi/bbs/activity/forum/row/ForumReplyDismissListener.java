package com.xiaomi.bbs.activity.forum.row;

import android.graphics.Color;
import android.widget.PopupWindow;

/**
 * Dismiss listener that clears the reply row's content highlight when its popup window closes.
 */
final class ForumReplyDismissListener implements PopupWindow.OnDismissListener {

    private final ForumReplyRow row;

    private ForumReplyDismissListener(ForumReplyRow row){
        this.row = row;
    }

    public static PopupWindow.OnDismissListener create(ForumReplyRow row){
        return new ForumReplyDismissListener(row);
    }

    @Override
    public void onDismiss() {
        this.row.replyContent.setBackgroundColor(Color.TRANSPARENT);
    }
}
